/*
 * Shared base for break and continue. Subclasses pass an error message key and a function that
 * picks the target label from the enclosing loop. Validation only checks that some loop encloses
 * the statement; emission runs the finally blocks in between and then jumps.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import java.util.function.Function;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** Break or continue: runs the finally blocks in between, then jumps. */
abstract class JumpStatement extends Statement {
    private final String outsideLoopError;
    private final Function<LoopStatement, Label> target;

    JumpStatement(AstNode parent, Location loc, String outsideLoopError, Function<LoopStatement, Label> target) {
        super(parent, loc);
        this.outsideLoopError = outsideLoopError;
        this.target = target;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The search stops at the first ancestor that is not a Statement, so a loop outside that
        // boundary is not found.
        if (getEnclosingLoop() == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(outsideLoopError));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStatement loop = getEnclosingLoop();
        emitFinallyBlocksUpTo(emitter, loop);
        // The label is read at emit time, after the loop's emit has called newLabels, so it
        // belongs to the current emission.
        emitter.emitJump(loc, Opcodes.GOTO, target.apply(loop));
    }

    @Override
    public boolean completesNormally() {
        return false;
    }
}
