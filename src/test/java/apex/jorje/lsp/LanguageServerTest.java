/*
 * Runs the Guice-built Apex language server against a temporary SFDX project and checks indexing,
 * file watching, document edits, LWC typings and process exit. A reflective proxy stands in for
 * the client and pushes each call it receives into one queue. telemetry reads that queue in order,
 * so each wait consumes every event before the one it finds. Tests share the server, the queue and
 * the files, and several force indexer work by invoking its private methods reflectively.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.semantic.compiler.Compile;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.jdt.internal.core.nd.IReader;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

/** The server as Guice wires it, on a temp SFDX project, with a recording client. */
public class LanguageServerTest {
    /**
     * Source of class A, kept so the document test can reopen A.cls and later restore it with the
     * same text.
     */
    private static final String A = "public class A { public Integer twice(Integer i) { return i * 2; } }";

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Set once a client call named doneIndexing has been polled, and it never goes back to false.
     */
    private boolean doneIndexing;
    private Path root;
    private Path classes;
    private Injector injector;
    private ApexLanguageServer server;
    /**
     * Measures of the first ApexIndexer-Startup event, read during setup.
     */
    private JsonObject startup;

    @BeforeClass
    public void start() throws Exception {
        root = Files.createTempDirectory("sfdx");
        classes = Files.createDirectories(root.resolve("force-app/main/default/classes"));
        Files.writeString(root.resolve("sfdx-project.json"), "{\"packageDirectories\": [{\"path\": \"force-app\"}]}");
        // Invoice__c is written under .sfdx rather than the package directory, yet C uses it as a
        // type.
        Files.writeString(Files.createDirectories(root.resolve(".sfdx/tools/sobjects/customObjects"))
            .resolve("Invoice__c.cls"), "global class Invoice__c { global Decimal Amount__c; }");
        Files.writeString(classes.resolve("A.cls"), A);
        Files.writeString(classes.resolve("B.cls"), "public class B { Integer four() { return new A().twice(2); } }");
        Files.writeString(classes.resolve("C.cls"), "public class C { void save() { Invoice__c inv = new Invoice__c();"
            + " inv.Amount__c = 1; Database.SaveResult r = Database.insert(inv);"
            + " try { } catch (DmlException e) { System.debug(r); } } }");
        injector = Guice.createInjector(new ApexLanguageServerLauncher.ServerModule());
        server = injector.getInstance(ApexLanguageServer.class);
        server.connect((ApexLanguageClient) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ApexLanguageClient.class}, (proxy, method, args) -> {
                // A call with no arguments records its method name, such as doneIndexing; any
                // other call records its first argument as a JSON tree.
                events.add(args == null ? method.getName() : new Gson().toJsonTree(args[0]));
                return null;
            }));
        InitializeParams params = new InitializeParams();
        params.setRootUri(root.toUri().toString());
        server.initialize(params).get();
        server.initialized(new InitializedParams());
        // Blocks until startup telemetry arrives, so each test runs after the first indexing pass
        // has reported.
        startup = telemetry("ApexIndexer-Startup");
    }

    @AfterClass
    public void stop() throws Exception {
        server.shutdown().get();
    }

    @Test
    public void startupIndexesProjectAndLibrary() throws Exception {
        assertTrue(doneIndexing);
        // Three files are expected although four .cls files exist, one of them under .sfdx.
        assertEquals(startup.get("ApexFiles").getAsInt(), 3);
        assertEquals(startup.get("ErrorFiles").getAsInt(), 0);
        ApexIndex index = injector.getInstance(ApexIndex.class);
        // References are read while holding the index read lock, which try-with-resources
        // releases.
        try (IReader reader = index.getNd().acquireReadLock()) {
            String b = index.getResourceFile(classes.resolve("B.cls").toUri().toString()).getReferences();
            assertTrue(b.contains("A.twice@1:"), b);
        }
        Method build = ApexIndexer.class.getDeclaredMethod("buildCacheInternal", Map.class, boolean.class);
        build.setAccessible(true);
        // Rebuilds with one URI whose file was never written and one freshly written P.cls.
        // Compiling U below then needs P to resolve, which shows that the missing file did not
        // stop P from being indexed.
        build.invoke(injector.getInstance(ApexIndexer.class), Map.of("", ImmutableSet.of(
            root.resolve("Gone.cls").toUri(), Files.writeString(root.resolve("P.cls"), "public class P { }").toUri())), false);
        assertEquals(errors("public class U { P p; }"), List.of());
    }

    @Test
    public void watchedFilesUpdateIndexOnNextIteration() throws Exception {
        Path n = Files.writeString(classes.resolve("N.cls"), "public class N { public Integer m() { return 1; } }");
        Path broken = Files.writeString(classes.resolve("Broken.cls"),
            "public class Broken { void m() { try { } catch (Nope e) { } } }");
        fileEvents(FileChangeType.Created, n, broken);
        String user = "public class U { Integer f() { return new N().m(); } }";
        assertEquals(errors(user), List.of());
        // Broken's unknown catch type Nope is a compile error, and it must not raise the indexer's
        // processing-exception flag.
        assertFalse(injector.getInstance(ApexIndexer.class).hasExceptionInProcessingCodeUnits());
        Files.writeString(n, "public class N { }");
        fileEvents(FileChangeType.Changed, n);
        assertFalse(errors(user).isEmpty());
        Files.delete(n);
        Files.delete(broken);
        fileEvents(FileChangeType.Deleted, n, broken);
        // Column 43 is the N in new N(), which is now an unknown type because N was deleted.
        assertEquals(errors(user), List.of("1:43: Invalid type: N"));
    }

    @Test
    public void changedDocumentReindexesItsDependents() throws Exception {
        String uri = classes.resolve("A.cls").toUri().toString();
        server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "apex", 1, A)));
        // A's text holds the only "} }" at its end, so thrice is inserted before the class's
        // closing brace; B depends on A, which gives one dependent compilation.
        change(uri, 3, A.replace("} }", "} Integer thrice() { return 3; } }"));
        assertEquals(telemetry("ApexIndexer-handleDidChange").get("DependentCompilations").getAsInt(), 1);
        // Version 2 is older than the version 3 already sent, and thrice must still resolve
        // afterwards, so this stale text must not replace the newer one.
        change(uri, 2, A);
        assertEquals(errors("public class U { Integer f() { return new A().thrice(); } }"), List.of());
    }

    @Test
    public void typingsDeclareStaticAuraEnabledMethodsOfTopLevelClasses() throws Exception {
        // Only hello is static, @AuraEnabled, outside a nested class and not @IsTest; own is not
        // static, plain has no annotation, t is a test and nested sits in an inner class.
        Files.writeString(classes.resolve("Ctl.cls"), "public class Ctl { @AuraEnabled public static String hello("
            + "String name, Integer n) { return name; } @AuraEnabled public void own() { } static void plain() { }"
            + " @IsTest @AuraEnabled static void t() { } class Nested { @AuraEnabled static void nested() { } } }");
        // Ctl.cls gets no event of its own; after a change to the sobject file, another Startup
        // telemetry event must arrive, and Ctl's typings must then exist.
        fileEvents(FileChangeType.Changed, root.resolve(".sfdx/tools/sobjects/customObjects/Invoice__c.cls"));
        telemetry("ApexIndexer-Startup");
        Path typings = root.resolve(".sfdx/typings/lwc/apex");
        assertEquals(typings.toFile().list(), new String[] {"Ctl.d.ts"});
        // Each parameter is typed any, and all parameters are wrapped in one object argument.
        assertEquals(Files.readString(typings.resolve("Ctl.d.ts")), "declare module \"@salesforce/apex/Ctl.hello\" {\n"
            + "    export default function hello(param: {name: any, n: any}): Promise<any>;\n}\n");
        // With the property set to false, a change to the project file rebuilds the typings with
        // the @apex module prefix instead of @salesforce/apex.
        System.setProperty("apex.typings.scoped", "false");
        try {
            fileEvents(FileChangeType.Changed, root.resolve("sfdx-project.json"));
            telemetry("ApexIndexer-Startup");
            assertTrue(Files.readString(typings.resolve("Ctl.d.ts")).startsWith("declare module \"@apex/Ctl.hello\""));
        } finally {
            System.clearProperty("apex.typings.scoped");
        }
    }

    @Test
    public void serverEndsWithStatusOneWithoutShutdown() throws Exception {
        for (String method : List.of("initialized", "exit")) {
            // Starts a separate JVM that runs the launcher's main with the current java executable
            // and classpath.
            Process server = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
                System.getProperty("java.class.path"), ApexLanguageServerLauncher.class.getName()).start();
            // Each rootUri is a per-method path that is never created, and the second message is
            // initialized or exit, never shutdown.
            for (String json : List.of("{\"id\":1,\"method\":\"initialize\",\"params\":{\"rootUri\":\""
                    + root.resolve(method).toUri() + "\"}}", "{\"method\":\"" + method + "\"}")) {
                // LSP base-protocol framing: a Content-Length header, a blank line, then the JSON
                // body.
                server.getOutputStream().write(("Content-Length: " + json.length() + "\r\n\r\n" + json).getBytes());
            }
            // Closing stdin ends the input; with no shutdown sent, the process must exit within 30
            // seconds with status 1.
            server.getOutputStream().close();
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            assertEquals(server.exitValue(), 1);
        }
    }

    /** The measures of the named event. */
    private JsonObject telemetry(String name) throws InterruptedException {
        // Waits up to 60 seconds for each event; a null from poll means a timeout and leads to the
        // AssertionError.
        for (Object event; (event = events.poll(60, TimeUnit.SECONDS)) != null; ) {
            doneIndexing |= event.equals("doneIndexing");
            // Events that don't match are dropped here, so a later call cannot see them.
            if (event instanceof JsonObject && ((JsonObject) event).get("name").getAsString().equals(name)) {
                return ((JsonObject) event).getAsJsonObject("measures");
            }
        }
        throw new AssertionError("No telemetry " + name);
    }

    /** Sends the events and runs the next scheduled iteration now. */
    private void fileEvents(FileChangeType type, Path... files) throws Exception {
        server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(List.of(files).stream()
            .map(f -> new FileEvent(f.toUri().toString(), type)).collect(Collectors.toList())));
        Method runOne = ApexIndexer.class.getDeclaredMethod("runOne");
        runOne.setAccessible(true);
        // Invoked on the indexer obtained from the injector, so the queued file events are
        // processed before the caller asserts.
        runOne.invoke(injector.getInstance(ApexIndexer.class));
    }

    private void change(String uri, int version, String text) {
        // A content change with no range replaces the whole document with the given text under the
        // given version.
        server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
            new VersionedTextDocumentIdentifier(uri, version), List.of(new TextDocumentContentChangeEvent(text))));
    }

    private List<String> errors(String body) {
        ApexCompilerService compiler = injector.getInstance(ApexCompilerService.class);
        // Compiles body as a lone unit named U through the server's compiler service; errors come
        // back as line:column: message strings.
        return Compile.errors(compiler.compile(List.of(Compile.source("U", body))).get(0));
    }
}
