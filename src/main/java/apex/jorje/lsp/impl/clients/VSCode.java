package apex.jorje.lsp.impl.clients;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.lsp4j.FileEvent;

/** Quirks of the VS Code client. */
public final class VSCode {
    private VSCode() {
    }

    /** VS Code escapes URIs ("c%3A"); the index keys files by {@code Path.toUri()}. */
    public static List<FileEvent> standardizeFileEvents(List<FileEvent> events) {
        return events.stream()
            .map(e -> new FileEvent(Paths.get(URI.create(e.getUri())).toUri().toString(), e.getType()))
            .toList();
    }
}
