/*
 * Implements the LSP server entry points and forwards them to injected services. initialize
 * records the workspace root and advertises full-text document sync, and initialized marks the
 * server started and starts the prelude service. shutdown stops the prelude and the indexer,
 * closes the index and records that it ran, and exit ends the process with a status based on that
 * record. Document and workspace notifications are passed to every injected handler or listener.
 * The started and shutDown flags are volatile, making their writes visible across threads.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.workspace.WorkspaceChangeListener;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.lsp.impl.services.ApexPreludeManagedService;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The LSP server; initialized starts the prelude, which starts the indexer. */
@Singleton
public class ApexLanguageServer implements LanguageServer {
    private static final Logger logger = LoggerFactory.getLogger(ApexLanguageServer.class);

    private final ServerSetup serverSetup;
    private final ApexPreludeManagedService prelude;
    private final ApexIndexer indexer;
    /**
     * A Provider, so the index is obtained only when shutdown closes it, not at construction.
     */
    private final Provider<ApexIndex> index;
    /**
     * Injected sets; each member receives every notification, in the set's iteration order.
     */
    private final Set<DocumentLifecycleHandler> documentHandlers;
    private final Set<WorkspaceChangeListener> workspaceListeners;
    /**
     * Set by initialized and cleared by shutdown; shutdown stops services only while it is set.
     */
    private volatile boolean started;
    /**
     * Set once shutdown has run; exit reads it to choose the process status.
     */
    private volatile boolean shutDown;

    @Inject
    public ApexLanguageServer(ServerSetup serverSetup,
                              ApexPreludeManagedService prelude,
                              ApexIndexer indexer,
                              Provider<ApexIndex> index,
                              Set<DocumentLifecycleHandler> documentHandlers,
                              Set<WorkspaceChangeListener> workspaceListeners) {
        this.serverSetup = serverSetup;
        this.prelude = prelude;
        this.indexer = indexer;
        this.index = index;
        this.documentHandlers = documentHandlers;
        this.workspaceListeners = workspaceListeners;
    }

    /**
     * Passes the client to ServerSetup; this class keeps no reference of its own.
     */
    public void connect(ApexLanguageClient client) {
        serverSetup.setLanguageClient(client);
    }

    @Override
    @SuppressWarnings("deprecation")
    public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
        // Prefers rootUri, converting the file URI to a local path string, and falls back to the
        // deprecated rootPath, which may itself be null. Paths.get throws for a URI whose scheme
        // has no installed file system.
        serverSetup.setRootPath(params.getRootUri() != null
            ? Paths.get(URI.create(params.getRootUri())).toString()
            : params.getRootPath());
        ServerCapabilities capabilities = new ServerCapabilities();
        // With full sync the client sends the whole text on each change, so didChange handlers see
        // complete contents rather than ranges.
        capabilities.setTextDocumentSync(TextDocumentSyncKind.Full);
        // No other capabilities are set, and the future is already complete when returned.
        return CompletableFuture.completedFuture(new InitializeResult(capabilities));
    }

    @Override
    public void initialized(InitializedParams params) {
        started = true;
        // started is set before the start call, so a shutdown arriving while the prelude starts
        // still stops the services.
        prelude.startAsync();
    }

    @Override
    public CompletableFuture<Object> shutdown() {
        // Skips stopping and closing when initialized never ran, for example on a shutdown right
        // after initialize.
        if (started) {
            try {
                // The prelude stops before the indexer, and each awaitTerminated blocks this
                // request until that service ends.
                prelude.stopAsync().awaitTerminated();
                indexer.stopAsync().awaitTerminated();
            } catch (IllegalStateException e) {
                logger.error("A service had failed", e);
            }
            index.get().close();
            // Cleared so a repeated shutdown does not stop or close anything twice.
            started = false;
        }
        shutDown = true;
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void exit() {
        // Status 0 if shutdown ran first, 1 otherwise.
        System.exit(shutDown ? 0 : 1);
    }

    @Override
    public TextDocumentService getTextDocumentService() {
        // A new anonymous service is returned on each call; it holds no state and only forwards to
        // documentHandlers.
        return new TextDocumentService() {
            @Override
            public void didOpen(DidOpenTextDocumentParams params) {
                // Each handler gets the same params object in turn, and an exception from one
                // stops the remaining handlers.
                documentHandlers.forEach(h -> h.handleDidOpen(params));
            }

            @Override
            public void didChange(DidChangeTextDocumentParams params) {
                documentHandlers.forEach(h -> h.handleDidChange(params));
            }

            @Override
            public void didClose(DidCloseTextDocumentParams params) {
                documentHandlers.forEach(h -> h.handleDidClose(params));
            }

            @Override
            public void didSave(DidSaveTextDocumentParams params) {
                documentHandlers.forEach(h -> h.handleDidSave(params));
            }
        };
    }

    @Override
    public WorkspaceService getWorkspaceService() {
        // Like the document service, it is built anew on each call and forwards each notification
        // to every listener.
        return new WorkspaceService() {
            @Override
            public void didChangeConfiguration(DidChangeConfigurationParams params) {
                workspaceListeners.forEach(l -> l.didChangeConfiguration(params));
            }

            @Override
            public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
                workspaceListeners.forEach(l -> l.didChangeWatchedFiles(params));
            }
        };
    }
}
