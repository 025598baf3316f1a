package apex.jorje.lsp;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageClient;

/** An LSP client that is also told when indexing is done. */
public interface ApexLanguageClient extends LanguageClient {
    /**
     * Sent as a notification, so the client returns no reply; the client must accept the method
     * name indexer/done.
     */
    @JsonNotification("indexer/done")
    void doneIndexing();
}
