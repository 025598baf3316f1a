package apex.jorje.semantic.compiler;

import java.util.function.BiConsumer;

/** The stages of compiling, in order. */
public enum CompilerStage {
    /**
     * Declaration order is the run order: the processor compares stages with compareTo, so a new
     * stage must be declared at the point where it runs.
     */
    PARSE(CodeUnit::parse),
    CREATE_AST(CodeUnit::createAst),
    RESOLVE_PARENTS(CodeUnit::resolveParents),
    RESOLVE_HEADERS(CodeUnit::resolveHeaders),
    VALIDATE(CodeUnit::validate),
    EMIT(CodeUnit::emit);

    private final BiConsumer<CodeUnit, CompilerContext> step;

    CompilerStage(BiConsumer<CodeUnit, CompilerContext> step) {
        this.step = step;
    }

    // The aspect learns the running stage from this.
    public CompilerStage getOperation() {
        return this;
    }

    // The aspect reads the unit from the second argument.
    @MemoryProfiled
    public void invoke(CompilerContext context, CodeUnit unit) {
        step.accept(unit, context);
    }
}
