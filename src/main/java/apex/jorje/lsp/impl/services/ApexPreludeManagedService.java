/*
 * Guava idle service that, on startup, seeds the shared Apex index with built-in types and with
 * the standard Apex library bundled as a classpath resource, then starts the indexer. Built-in
 * type infos are written first under a synthetic in-memory file name. Next, SourceFilesCollector
 * gathers .cls sources from a jar or a directory, the compiler service compiles them, and each
 * unit and its nested types are recorded as one resource file. Every write first checks under the
 * Nd read lock whether that file is already indexed, then writes under the write lock. Timing and
 * any failure go into one telemetry record, sent whether startup succeeds or fails.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.api.index.converter.ConverterFactory;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.telemetry.TelemetryHandler;
import apex.jorje.lsp.impl.completions.Namespaces;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.ApexIndexer;
import apex.jorje.lsp.impl.index.converter.TypeInfoConverter;
import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.symbols.ApexStandardTypeInfos;
import apex.jorje.lsp.impl.symbols.DatabaseSymbols;
import apex.jorje.lsp.impl.telemetry.TelemetryData;
import apex.jorje.lsp.impl.utils.TypeInfoCache;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.internal.core.nd.IReader;
import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ApexPreludeManagedService extends AbstractIdleService {

    /**
     * Name of the classpath resource holding the library, of the directory looked up inside a
     * mounted jar, and of the marker used to cut known names and detect top-level files.
     */
    public static final String STANDARD_APEX_LIBRARY = "StandardApexLibrary";

    private static final Logger logger = LoggerFactory.getLogger(ApexPreludeManagedService.class);

    private final ApexCompilerService compilerService;
    private final Provider<ApexIndex> apexIndexProvider;
    private final ConverterFactory converterFactory;
    private final ApexIndexer apexIndexer;
    private final TelemetryHandler telemetryHandler;

    @Inject
    public ApexPreludeManagedService(Provider<ApexIndex> apexIndexProvider,
                                     ApexCompilerService compilerService,
                                     ConverterFactory converterFactory,
                                     ApexIndexer apexIndexer,
                                     TelemetryHandler telemetryHandler) {
        this.compilerService = compilerService;
        this.apexIndexProvider = apexIndexProvider;
        this.converterFactory = converterFactory;
        this.apexIndexer = apexIndexer;
        this.telemetryHandler = telemetryHandler;
    }

    @Override
    public void startUp() throws Exception {
        // Its elapsed time goes both into telemetry and into the success log line.
        Stopwatch stopwatch = Stopwatch.createStarted();
        TelemetryData telemetryData = new TelemetryData("ApexPrelude-startup");

        logger.info("Scanning built-in and system Apex types.");

        try {
            // Both scans must return before the indexer is started; if either throws, the indexer
            // is never started.
            scanBuiltinTypeInfosIfNecessary();
            // A missing resource makes getResource return null, so toURI throws; that exception is
            // recorded and rethrown like any other.
            scanApexStandardLibraryIfNecessary(
                    new SourceFilesCollector(ApexPreludeManagedService.class.getClassLoader().getResource(STANDARD_APEX_LIBRARY).toURI()).collectSources()
            );

            apexIndexer.startAsync();
        } catch (Exception e) {
            // Rethrowing lets the service fail its startup rather than run with an incomplete
            // index.
            telemetryData.add(e);
            throw e;
        } finally {
            // Stopping here makes the telemetry time and the log at the end report the same value.
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);
        }

        // Reached only when startup succeeded, since the catch rethrows.
        logger.info("Scanning built-in and system Apex types took {} ms.", stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    @Override
    public void shutDown() throws Exception {
        logger.info("Prelude Service shutting down.");
    }

    @Override
    public String serviceName() {
        return "Apex Prelude Service";
    }

    /**
     * If we haven't scanned the built-in types yet, scan the apex built-in types and record them in the index.
     */
    @VisibleForTesting
    void scanBuiltinTypeInfosIfNecessary() {
        ApexIndex apexIndex = apexIndexProvider.get();
        Nd nd = apexIndex.getNd();
        try (IReader reader = nd.acquireReadLock()) {
            // The built-in types are recorded under a single resource file, so its presence means
            // they were all written earlier and nothing is redone.
            if (apexIndex.getResourceFile(APEX_BUILT_IN_TYPES_URI) != null) {
                return;
            }
        }

        // Released in the finally block, so a converter failure cannot leave the index locked.
        nd.acquireWriteLock(new NullProgressMonitor());
        try {
            final ApexResourceFile resourceFile = new ApexResourceFile(nd);
            resourceFile.setFilename(APEX_BUILT_IN_TYPES_URI);
            resourceFile.setTimeLastScanned(System.currentTimeMillis());
            // Built-in types come from no source text, so they are never flagged as erroneous.
            resourceFile.setError(false);
            TypeInfoConverter converter = converterFactory.createTypeInfoConverter(resourceFile);

            // A set collapses any duplicate constants; its iteration order is unspecified, so
            // insertion order must not matter.
            Set<TypeInfo> builtInTypes = Sets.newHashSet(
                    TypeInfos.OBJECT,
                    TypeInfos.BLOB,
                    TypeInfos.CURRENCY,
                    TypeInfos.ID,
                    TypeInfos.VOID,
                    TypeInfos.DECIMAL,
                    TypeInfos.DOUBLE,
                    TypeInfos.LONG,
                    TypeInfos.INTEGER,
                    TypeInfos.BOOLEAN,
                    TypeInfos.STRING,
                    TypeInfos.DATE_TIME,
                    TypeInfos.DATE,
                    TypeInfos.LIST,
                    TypeInfos.SET,
                    TypeInfos.MAP,
                    TypeInfos.EXCEPTION,
                    TypeInfos.SOBJECT,
                    InternalTypeInfos.ENUM,
                    ApexStandardTypeInfos.APEX_OBJECT,
                    ApexStandardTypeInfos.APEX_EXCEPTION
            );
            // Each type goes both into the persistent index and into the in-process built-in
            // cache.
            for (TypeInfo builtInType : builtInTypes) {
                converter.addType(builtInType);

                // We still maintain a separate cache for built-in type information
                TypeInfoCache.addBuiltInTypeInfo(builtInType);
            }
        } finally {
            nd.releaseWriteLock();
        }
    }

    /**
     * Used as the resource file name for built-ins; the existence check relies on it staying
     * constant.
     */
    public static final String APEX_BUILT_IN_TYPES_URI = "memory://apex-built-in-types";

    /**
     * Scan the "Standard Apex Library" if necessary and record its types in the index.
     */
    @VisibleForTesting
    private void scanApexStandardLibraryIfNecessary(List<SourceFile> sourceFiles) {
        final ApexIndex apexIndex = apexIndexProvider.get();
        Nd nd = apexIndex.getNd();
        // All sources are compiled in one call, then each resulting unit is indexed separately
        // under its known name.
        for (final CodeUnit codeUnit : compilerService.compile(sourceFiles)) {
            // in case we've already scanned this file, skip
            // TODO: need to handle re-scanning if the standard library itself is updated
            try (IReader reader = nd.acquireReadLock();) {
                if (apexIndex.getResourceFile(codeUnit.getSourceFile().getKnownName()) != null) {
                    // Skipping here also skips the Database patch below, so that patch runs only
                    // when Database.cls is newly indexed.
                    continue;
                }
            }

            nd.acquireWriteLock(new NullProgressMonitor());
            try {
                final ApexResourceFile resourceFile = new ApexResourceFile(nd);
                resourceFile.setFilename(codeUnit.getSourceFile().getKnownName());
                resourceFile.setTimeLastScanned(System.currentTimeMillis());
                // Units with compile errors are still indexed, only flagged.
                resourceFile.setError(!codeUnit.getErrors().isEmpty());

                // Add everything from the file to the index
                converterFactory.createTypeInfoConverter(resourceFile).addType(codeUnit.getType());
                // This only adds nested types
                codeUnit.getNode().traverse(new AstVisitor<NoopScope>() {
                    @Override
                    public boolean visit(UserClass node, NoopScope scope) {
                        // Returning true descends into nested classes at every depth.
                        return true;
                    }

                    @Override
                    public void visitEnd(UserClass node, NoopScope scope) {
                        super.visitEnd(node, scope);
                        // visitEnd runs after the children, and the top-level check skips the type
                        // already added above.
                        if (!TypeInfoUtil.isTopLevel(node.getDefiningType())) {
                            insertTypeInfo(codeUnit, nd, node.getDefiningType());
                        }
                    }

                    private void insertTypeInfo(CodeUnit codeUnit, Nd nd, TypeInfo type) {
                        // A fresh converter bound to the same resource file, so nested types are
                        // filed under their top-level source.
                        converterFactory.createTypeInfoConverter(resourceFile).addType(type);
                    }
                }, NoopScope.get());
            } finally {
                nd.releaseWriteLock();
            }

            // Patch the System.Database.* symbols once Database.cls has been indexed
            if (codeUnit.getSourceFile().getKnownName().contains("Database.cls")) {
                logger.info("Patching standard library for System.Database.* methods");
                new DatabaseSymbols().patch(apexIndexProvider.get());
                logger.info("Done patching standard library for System.Database.* methods");
            }

        }
    }

    @VisibleForTesting
    static final class SourceFilesCollector {

        private final URI uri;
        /**
         * The second-to-last path element is the parent directory: for
         * StandardApexLibrary/System/Database.cls, with three elements, index 1 gives System.
         */
        static final int NAMESPACE_AND_CLASS_PARTS = 2;

        SourceFilesCollector(URI uri) {
            this.uri = uri;
        }

        List<SourceFile> collectSources() throws IOException {
            Map<String, String> env = Maps.newHashMap();
            List<SourceFile> sourceFiles = Lists.newArrayList();
            FileSystem fs = null;

            Path path;
            // A jar resource is mounted as a zip filesystem so it can be walked like a directory;
            // other schemes are resolved as ordinary paths.
            if (uri.getScheme().startsWith("jar")) {
                // Failures opening the filesystem occur outside the try, so they propagate to
                // startUp instead of being logged.
                fs = FileSystems.newFileSystem(uri, env);
                path = fs.getPath(STANDARD_APEX_LIBRARY);
            } else {
                path = Paths.get(uri);
            }
            try {
                Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

                    @Override
                    public FileVisitResult visitFile(final Path file,
                                                     final BasicFileAttributes attrs) throws IOException {
                        addApexClassFiles(file, sourceFiles);
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException e) {
                // Walk errors are logged and swallowed; the sources collected before the failure
                // are still returned.
                logger.error("Unable to analyze built-in standard type from filesystem", e);
            } finally {
                if (fs != null) {
                    // Closing is harmless for the results because every file body was already read
                    // into a string.
                    fs.close();
                }
            }
            return sourceFiles;

        }

        void addApexClassFiles(Path file, List<SourceFile> sourceFiles) throws IOException {
            // Files without the .cls suffix are ignored.
            if (file.toString().endsWith(".cls")) {
                String namespace = "";
                // The namespace is the parent directory's name; a file directly in the library has none.
                if (!file.getParent().endsWith(STANDARD_APEX_LIBRARY)) {
                    namespace = file.getName(file.getNameCount() - NAMESPACE_AND_CLASS_PARTS).toString();
                }
                addKosherNamespacedClass(file, sourceFiles, namespace);
            }
        }

        void addKosherNamespacedClass(Path file,
                                      List<SourceFile> sourceFiles,
                                      String namespace) throws IOException {
            // Only namespaces listed in NAMESPACES, or the empty one for top-level files, are
            // kept; other directories are dropped.
            if (Namespaces.NAMESPACES.contains(namespace) || Strings.isNullOrEmpty(namespace)) {
                String fileName = file.toUri().toString();
                // Cuts the URI at the library folder so jar and directory layouts yield the same
                // key; for jar:file:/x/lib.jar!/StandardApexLibrary/System/A.cls the kept part is
                // /StandardApexLibrary/System/A.cls. If the marker is absent, indexOf gives -1 and
                // max keeps the whole string.
                int index = Math.max(0, fileName.indexOf("/" + STANDARD_APEX_LIBRARY));
                SourceFile sourceFile = SourceFile.builder().setNamespace(apex.jorje.semantic.compiler.Namespaces.create(namespace))
                        .setBody(new String(Files.readAllBytes(file))).setKnownName(JAR_URI_SCHEME + fileName.substring(index)).setTrusted(true).build();
                sourceFiles.add(sourceFile);
            }
        }
    }

    /**
     * Prefixed to every known name whatever the source scheme, so keys stay identical across
     * layouts.
     */
    private static final String JAR_URI_SCHEME = "jar://";
}
