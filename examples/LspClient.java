/*
 * Starts the language server as a child Java process on this program's classpath and speaks
 * JSON-RPC over the child's stdout and stdin. It initializes the server with the first argument's
 * folder as root and waits up to five minutes for indexer/done. It then shuts the server down,
 * prints every file in the project's .sfdx/typings/lwc/apex folder, and exits with the server's
 * exit code.
 */
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageServer;

/** The editor's part: runs the server on a project folder, prints what it sends and the typings, then stops it. */
public class LspClient {
    /**
     * Counted down once by the indexer/done handler; main blocks on it.
     */
    static final CountDownLatch done = new CountDownLatch(1);

    public static class Client {
        @JsonNotification("indexer/done")
        public void doneIndexing() {
            System.out.println("indexer/done");
            done.countDown();
        }

        @JsonNotification("telemetry/event")
        public void telemetryEvent(JsonObject event) {
            System.out.println("telemetry/event " + event);
        }
    }

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]).toAbsolutePath();
        // The child's stderr goes straight to this console, and the system property is forwarded,
        // with "true" when unset.
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().get(),
            "-cp", System.getProperty("java.class.path"),
            "-Dapex.typings.scoped=" + System.getProperty("apex.typings.scoped", "true"),
            "apex.jorje.lsp.ApexLanguageServerLauncher")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Launcher<LanguageServer> launcher = Launcher.createLauncher(new Client(), LanguageServer.class,
            server.getInputStream(), server.getOutputStream());
        launcher.startListening();
        LanguageServer remote = launcher.getRemoteProxy();
        InitializeParams params = new InitializeParams();
        params.setRootUri(root.toUri().toString());
        // The initialize request is awaited before the initialized notification is sent, the order
        // the protocol requires.
        remote.initialize(params).get();
        remote.initialized(new InitializedParams());
        // The timeout result is ignored, so after five minutes the run carries on as if indexing
        // had finished.
        done.await(5, TimeUnit.MINUTES);
        remote.shutdown().get();
        // listFiles gives null when the folder is missing, which is treated as no typings.
        File[] typings = root.resolve(".sfdx/typings/lwc/apex").toFile().listFiles();
        for (File file : typings == null ? new File[0] : typings) {
            System.out.println(file + ":\n" + Files.readString(file.toPath()));
        }
        remote.exit();
        System.exit(server.waitFor());
    }
}
