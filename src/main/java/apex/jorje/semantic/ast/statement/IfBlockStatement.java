/*
 * Compiles one guarded branch. Inside an if/else chain, the chain calls emit(emitter, end) with an
 * end label shared by all its blocks. Used alone, emit(emitter) makes its own end label and places
 * it right after the branch. validate requires a Boolean condition and then validates the body.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** One {@code if (condition) statement} of an if/else chain. */
public class IfBlockStatement extends Statement {
    private final Expression condition;
    private final Statement statement;

    public IfBlockStatement(AstNode parent, IfBlock block) {
        super(parent, block.loc);
        condition = AstNodes.get().create(this, block.expr);
        statement = AstNodes.get().create(this, block.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        validateCondition(symbols, scope, condition);
        statement.validate(symbols, scope);
    }

    /** Falls through when the condition fails. */
    void emit(Emitter emitter, Label end) {
        // next marks the code right after this branch, where the next block of a chain or the else
        // statement begins.
        Label next = new Label();
        emitCondition(emitter, condition, next);
        statement.emit(emitter);
        // A body that ends in return, break or continue never reaches this point, so no jump is
        // added after it.
        if (statement.completesNormally()) {
            emitter.emitJump(loc, Opcodes.GOTO, end);
        }
        emitter.emit(next);
    }

    @Override
    public void emit(Emitter emitter) {
        Label end = new Label();
        // The standalone end label is placed straight after the branch, so the GOTO reaches the
        // same point that a false condition falls through to.
        emit(emitter, end);
        emitter.emit(end);
    }

    @Override
    public boolean completesNormally() {
        return statement.completesNormally();
    }
}
