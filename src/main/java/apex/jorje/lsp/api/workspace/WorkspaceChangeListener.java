/*
 * Contract for reacting to the client's configuration changes and watched-file events, one method
 * per workspace notification.
 */
package apex.jorje.lsp.api.workspace;

import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;

/** Receives the workspace notifications of the client. */
public interface WorkspaceChangeListener {
    void didChangeConfiguration(DidChangeConfigurationParams params);

    void didChangeWatchedFiles(DidChangeWatchedFilesParams params);
}
