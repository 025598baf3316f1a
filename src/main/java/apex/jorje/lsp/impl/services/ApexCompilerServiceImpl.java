/*
 * Compiles Apex sources through the validate stage, taking symbols from a caching symbol provider,
 * and records each resulting unit with the dependency tracker. The single-document overload builds
 * one source file from the document's text and project namespace. Files under the SObject tool
 * directories are flagged as file-based and trusted. The symbol resolver of the latest compilation
 * is kept so callers can look symbols up after compiling.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.symbols.CachingSymbolProvider;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.api.workspace.DependentCompilationTracker;
import apex.jorje.lsp.impl.utils.SfdxProjects;
import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilerStage;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;

/** Compiles up to validation against the index and tracks dependencies. */
@Singleton
public class ApexCompilerServiceImpl implements ApexCompilerService {
    /**
     * Providers are asked for their value on each call, not at injection time.
     */
    private final Provider<CachingSymbolProvider> symbolProvider;
    private final Provider<ApexDocumentService> documentService;
    private final DependentCompilationTracker tracker;
    private final SfdxProjects projects;
    /**
     * Replaced by every list compile and null before the first one. It is volatile so an
     * unsynchronized getSymbolResolver call on another thread sees the latest value.
     */
    private volatile SymbolResolver symbolResolver;

    @Inject
    public ApexCompilerServiceImpl(Provider<CachingSymbolProvider> symbolProvider,
                                   Provider<ApexDocumentService> documentService,
                                   DependentCompilationTracker tracker,
                                   SfdxProjects projects) {
        this.symbolProvider = symbolProvider;
        this.documentService = documentService;
        this.tracker = tracker;
        this.projects = projects;
    }

    /**
     * Synchronized, so only one compilation at a time swaps the resolver and tracks units. A fresh
     * compiler is built for each call.
     */
    @Override
    public synchronized List<CodeUnit> compile(List<SourceFile> sourceFiles) {
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(sourceFiles, symbolProvider.get(), new TestAccessEvaluator()))
            .build();
        // Set before compile runs, so a concurrent getSymbolResolver may already return this run's
        // resolver while compilation is still in progress.
        symbolResolver = compiler.getCompilerContext().getSymbolResolver();
        List<CodeUnit> units = compiler.compile(CompilerStage.VALIDATE);
        // Each unit is recorded with the tracker, so edits to files it depends on can find it
        // later.
        units.forEach(tracker::track);
        return units;
    }

    @Override
    public CodeUnit compile(Document document) {
        String uri = document.uri().toString();
        // True only for file: URIs under the standard or custom SObject directories.
        boolean fauxClass = projects.isSObject(uri);
        // One source file goes in, and get(0) takes the first returned unit as this document's
        // unit.
        return compile(ImmutableList.of(SourceFile.builder()
            .setBody(document.text())
            .setKnownName(uri)
            .setNamespace(Namespaces.create(documentService.get().retrieveNamespace(document.uri())))
            .setFileBased(fauxClass)
            .setTrusted(fauxClass)
            .build())).get(0);
    }

    @Override
    public SymbolResolver getSymbolResolver() {
        return symbolResolver;
    }
}
