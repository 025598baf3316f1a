/*
 * Builds the language server through Guice from the bindings in ServerModule. It connects the
 * server to the client over JSON-RPC on stdin and the original stdout, then blocks until listening
 * ends, after which it calls exit. Stdout is pointed at stderr before anything is built, and the
 * saved stream becomes the only channel for protocol messages. ServerModule registers the document
 * service and the indexer as text document handlers, in that order. It also registers the indexer
 * as a workspace listener, and supplies lambdas for converter creation and telemetry.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.index.converter.ConverterFactory;
import apex.jorje.lsp.api.references.ReferenceLocationProvider;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.symbols.CachingSymbolProvider;
import apex.jorje.lsp.api.telemetry.TelemetryHandler;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.api.workspace.DependentCompilationTracker;
import apex.jorje.lsp.api.workspace.WorkspaceChangeListener;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.lsp.impl.index.converter.TypeInfoConverter;
import apex.jorje.lsp.impl.references.NdReferenceLocationProvider;
import apex.jorje.lsp.impl.services.ApexCompilerServiceImpl;
import apex.jorje.lsp.impl.symbols.ApexSymbolProvider;
import apex.jorje.lsp.impl.workspace.ApexDocumentServiceImpl;
import apex.jorje.lsp.impl.workspace.DependentCompilationTrackerImpl;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.multibindings.Multibinder;

import java.io.PrintStream;
import java.util.Optional;

import org.eclipse.lsp4j.jsonrpc.Launcher;

/** Starts the server on stdin/stdout; System.out goes to stderr. */
public final class ApexLanguageServerLauncher {
    private ApexLanguageServerLauncher() {
    }

    public static void main(String[] args) throws Exception {
        // The real stdout is saved first because the launcher still needs it to write protocol
        // messages after the redirect.
        PrintStream out = System.out;
        // This must happen before the injector is created, or output printed while services are
        // constructed would mix into the JSON-RPC stream.
        System.setOut(System.err);
        ApexLanguageServer server = Guice.createInjector(new ServerModule()).getInstance(ApexLanguageServer.class);
        Launcher<ApexLanguageClient> launcher = Launcher.createLauncher(server, ApexLanguageClient.class, System.in, out);
        // The client proxy is handed over before listening starts, so the server can call the
        // client as soon as requests arrive.
        server.connect(launcher.getRemoteProxy());
        // get() blocks the main thread until the input stream closes or listening is cancelled.
        launcher.startListening().get();
        // Ends the indexer's thread too
        server.exit();
    }

    static class ServerModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(ApexCompilerService.class).to(ApexCompilerServiceImpl.class);
            bind(CachingSymbolProvider.class).to(ApexSymbolProvider.class);
            bind(ApexDocumentService.class).to(ApexDocumentServiceImpl.class);
            bind(DependentCompilationTracker.class).to(DependentCompilationTrackerImpl.class);
            bind(ReferenceLocationProvider.class).to(NdReferenceLocationProvider.class);
            // The document service must see a change before the indexer re-reads the document
            Multibinder<DocumentLifecycleHandler> documentHandlers = Multibinder.newSetBinder(binder(),
                DocumentLifecycleHandler.class);
            // Guice iterates a Multibinder set in binding order, so these two bindings must keep
            // this order.
            documentHandlers.addBinding().to(ApexDocumentService.class);
            documentHandlers.addBinding().to(ApexIndexer.class);
            Multibinder.newSetBinder(binder(), WorkspaceChangeListener.class).addBinding().to(ApexIndexer.class);
        }

        @Provides
        ConverterFactory converterFactory(Provider<ApexIndex> index) {
            // Provider.get() runs each time a converter is created, so building the factory does
            // not itself build the ApexIndex singleton, which opens the database file.
            return file -> new TypeInfoConverter(index.get(), file);
        }

        @Provides
        TelemetryHandler telemetryHandler(ServerSetup serverSetup) {
            // getLanguageClient may return null, for example before connect. The event is then
            // dropped instead of throwing.
            return data -> Optional.ofNullable(serverSetup.getLanguageClient()).ifPresent(c -> c.telemetryEvent(data));
        }
    }
}
