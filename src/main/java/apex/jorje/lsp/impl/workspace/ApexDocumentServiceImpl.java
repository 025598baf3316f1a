/*
 * Keeps the text of editor-open documents, updated by open, change and close notifications, and
 * serves it in place of the file on disk. Namespaces come from sfdx-project.json: a file under a
 * package directory gets the project namespace, and any other file gets the empty one. Save and
 * faux-class registration keep no state.
 */
package apex.jorje.lsp.impl.workspace;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.index.SfdxProject;
import apex.jorje.lsp.impl.utils.SfdxProjects;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;

/** Keeps open documents' text (full-text sync); other files are read from disk. */
@Singleton
public class ApexDocumentServiceImpl implements ApexDocumentService {
    /**
     * Keyed by the URI parsed from the client's string.
     */
    private final Map<URI, String> openDocuments = new ConcurrentHashMap<>();
    private final SfdxProjects projects;

    @Inject
    public ApexDocumentServiceImpl(SfdxProjects projects) {
        this.projects = projects;
    }

    @Override
    public Optional<Document> retrieve(URI uri) {
        String text = openDocuments.get(uri);
        // Runs even when the text is already open, so the URI must use a scheme that Paths.get
        // supports.
        Path path = Paths.get(uri);
        try {
            // Open text wins over disk. A closed file that is not a regular file yields an empty
            // result.
            if (text == null && Files.isRegularFile(path)) {
                text = Files.readString(path);
            }
        } catch (IOException e) {
            // Read errors reach the caller as an unchecked exception, not as an empty result.
            throw new UncheckedIOException(e);
        }
        return Optional.ofNullable(text).map(t -> new Document(uri, t));
    }

    @Override
    public String retrieveNamespace(URI uri) {
        // sfdx-project.json is re-read on each call. A missing or unreadable project, or a path
        // outside every package directory, gives the empty namespace.
        return projects.constructSfdxProject()
            .filter(project -> project.isUnderPackageDirectory(Paths.get(uri)))
            .map(SfdxProject::namespace)
            .orElse("");
    }

    /** Faux classes are read from disk: nothing to record. */
    @Override
    public void addFauxClass(URI uri) {
    }

    @Override
    public void handleDidOpen(DidOpenTextDocumentParams params) {
        openDocuments.put(URI.create(params.getTextDocument().getUri()), params.getTextDocument().getText());
    }

    @Override
    public void handleDidChange(DidChangeTextDocumentParams params) {
        // Only the last change's text is stored, as the whole document. An empty change list
        // leaves the stored text unchanged.
        if (!params.getContentChanges().isEmpty()) {
            openDocuments.put(URI.create(params.getTextDocument().getUri()),
                Iterables.getLast(params.getContentChanges()).getText());
        }
    }

    @Override
    public void handleDidClose(DidCloseTextDocumentParams params) {
        // After close, retrieve falls back to the file on disk.
        openDocuments.remove(URI.create(params.getTextDocument().getUri()));
    }

    @Override
    public void handleDidSave(DidSaveTextDocumentParams params) {
    }
}
