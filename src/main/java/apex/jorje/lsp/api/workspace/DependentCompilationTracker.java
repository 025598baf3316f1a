package apex.jorje.lsp.api.workspace;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.List;

/** Tracks which files use which files' types, so edits re-index the users. */
public interface DependentCompilationTracker {
    /**
     * Records which types this unit uses, so that removeForIndexing can later find its dependents.
     */
    void track(CodeUnit codeUnit);

    /** Returns and forgets the files that depend on the given one. */
    List<String> removeForIndexing(String uri);
}
