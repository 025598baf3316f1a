package apex.jorje.semantic.compiler;

import java.util.function.BiConsumer;

/**
 * The stages of compiling, in order. Each has the operation that runs it on one unit.
 */
public enum CompilerStage {
    /** Parses the source into the data AST; syntax errors end the unit's compile. */
    PARSE(CodeUnit::parse),
    /** Builds the semantic tree and adds the unit's types to the resolver. */
    CREATE_AST(CodeUnit::createAst),
    /** Resolves type names, parents and member signatures. */
    RESOLVE_HEADERS(CodeUnit::resolveHeaders),
    /** Validates the bodies. */
    VALIDATE(CodeUnit::validate),
    /** Emits the class files of a unit without errors. */
    EMIT(CodeUnit::emit);

    private final Operation operation;

    CompilerStage(BiConsumer<CodeUnit, CompilerContext> step) {
        operation = new Operation(step);
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Runs one stage on one unit.
     */
    public static final class Operation {
        private final BiConsumer<CodeUnit, CompilerContext> step;

        private Operation(BiConsumer<CodeUnit, CompilerContext> step) {
            this.step = step;
        }

        // The unit is the second argument: CompilerStageMemoryLoggerAspect reads it from there.
        @MemoryProfiled
        public void invoke(CompilerContext context, CodeUnit unit) {
            step.accept(unit, context);
        }
    }
}
