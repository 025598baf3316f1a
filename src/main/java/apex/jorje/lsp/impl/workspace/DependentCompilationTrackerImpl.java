/*
 * Records, for each source file, the other files whose compilation used its types.
 * removeForIndexing hands out that set once and forgets it. track adds to these sets and never
 * removes from them.
 */
package apex.jorje.lsp.impl.workspace;

import apex.jorje.lsp.api.workspace.DependentCompilationTracker;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Maps each file to the files that last referred to its types. */
@Singleton
public class DependentCompilationTrackerImpl implements DependentCompilationTracker {
    /**
     * Both keys and values are source known names. Value sets are concurrent sets, so several
     * threads can add to them.
     */
    private final Map<String, Set<String>> dependents = new ConcurrentHashMap<>();

    @Override
    public void track(CodeUnit codeUnit) {
        String uri = codeUnit.getSourceFile().getKnownName();
        for (TypeInfo type : codeUnit.getReferencesForErrorPropagation()) {
            // Types built from the index (library types, SObjects) have no source
            SourceFile source = type.getCodeUnitDetails().getSource();
            // References to the unit's own file are skipped, so a file is never listed as its own
            // dependent.
            if (source != null && !source.getKnownName().equals(uri)) {
                // A file stays listed until removeForIndexing for that key runs.
                dependents.computeIfAbsent(source.getKnownName(), f -> ConcurrentHashMap.newKeySet()).add(uri);
            }
        }
    }

    @Override
    public ImmutableList<String> removeForIndexing(String uri) {
        // Remove-and-return in one step: a second call for the same file gets an empty list until
        // it is tracked again.
        Set<String> files = dependents.remove(uri);
        return files == null ? ImmutableList.of() : ImmutableList.copyOf(files);
    }
}
