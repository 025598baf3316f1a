package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * Leaves the innermost loop, running the finally blocks in between.
 */
public class BreakStatement extends Statement {
    private final Location loc;

    public BreakStatement(AstNode parent, Stmnt.BreakStmnt stmnt) {
        super(parent);
        loc = stmnt.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (getEnclosingLoop() == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.break"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStatement loop = getEnclosingLoop();
        emitFinallyBlocksUpTo(emitter, loop);
        emitter.emitJump(loc, Opcodes.GOTO, loop.breakLabel);
    }

    @Override
    public boolean completesNormally() {
        return false;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
