package apex.jorje.lsp.api.workspace;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.document.DocumentLifecycleHandler;

import java.net.URI;
import java.util.Optional;

/** Knows the current text of the workspace's Apex files: the open buffers first, then the disk. */
public interface ApexDocumentService extends DocumentLifecycleHandler {
    Optional<Document> retrieve(URI uri);

    /** The namespace of the project the file belongs to ("" when none). */
    String retrieveNamespace(URI uri);

    /** Records an SObject faux class, which is compiled as trusted, file-based source. */
    void addFauxClass(URI uri);
}
