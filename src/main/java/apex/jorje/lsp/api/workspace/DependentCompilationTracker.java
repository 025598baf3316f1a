package apex.jorje.lsp.api.workspace;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.List;

/** Remembers which files use the types of which other files, so edits re-index the users too. */
public interface DependentCompilationTracker {
    /** Records the files whose types the unit referenced. */
    void track(CodeUnit codeUnit);

    /** Returns and forgets the files that depend on the given one. */
    List<String> removeForIndexing(String uri);
}
