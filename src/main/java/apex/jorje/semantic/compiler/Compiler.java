package apex.jorje.semantic.compiler;

import java.util.List;

/** Compiles its input to the last stage. */
public interface Compiler {
    /**
     * Results are per unit; each CodeUnit holds its own Errors.
     */
    List<CodeUnit> compile();
}
