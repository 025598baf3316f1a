/*
 * Contract for reacting to the client's text document open, change, close and save notifications,
 * with one method per notification taking its lsp4j params.
 */
package apex.jorje.lsp.api.document;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;

/** Receives the text document notifications of the client. */
public interface DocumentLifecycleHandler {
    void handleDidOpen(DidOpenTextDocumentParams params);

    void handleDidChange(DidChangeTextDocumentParams params);

    void handleDidClose(DidCloseTextDocumentParams params);

    void handleDidSave(DidSaveTextDocumentParams params);
}
