package apex.jorje.lsp.impl.clients;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.FileEvent;

/**
 * Quirks of the VS Code client.
 */
public final class VSCode {
    private VSCode() {
    }

    /**
     * VS Code escapes some characters of its file URIs (e.g. "c%3A"); the index keys files by
     * {@link java.nio.file.Path#toUri()}, so event URIs are rewritten into that form.
     */
    public static List<FileEvent> standardizeFileEvents(List<FileEvent> events) {
        return events.stream()
            .map(e -> new FileEvent(Paths.get(URI.create(e.getUri())).toUri().toString(), e.getType()))
            .collect(Collectors.toList());
    }
}
