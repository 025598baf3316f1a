package apex.jorje.lsp.api.workspace;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.document.DocumentLifecycleHandler;

import java.net.URI;
import java.util.Optional;

/** The current text of the workspace's Apex files (open buffers, else disk). */
public interface ApexDocumentService extends DocumentLifecycleHandler {
    /**
     * Empty when no text is known for the URI.
     */
    Optional<Document> retrieve(URI uri);

    /** "" when none. */
    String retrieveNamespace(URI uri);

    /** Faux classes compile as trusted, file-based source. */
    void addFauxClass(URI uri);
}
