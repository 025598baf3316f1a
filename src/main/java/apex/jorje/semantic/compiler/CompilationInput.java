/*
 * Bundles the sources, symbol provider and access evaluator that a compile starts from.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/** What a compile is given. */
public final class CompilationInput {
    private final List<SourceFile> sourceFiles;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;

    public CompilationInput(Collection<SourceFile> sourceFiles, SymbolProvider symbolProvider,
        AccessEvaluator accessEvaluator) {
        // Takes an immutable copy, so later changes to the caller's collection are not seen;
        // Guava's copyOf throws NullPointerException on a null element.
        this.sourceFiles = ImmutableList.copyOf(sourceFiles);
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
    }

    public List<SourceFile> getSourceFiles() {
        return sourceFiles;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }
}
