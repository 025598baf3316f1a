/*
 * Wraps one expression as a statement. Construction builds the expression node, and traversal and
 * validation pass straight to it. Emission evaluates the expression and then drops any result it
 * left on the operand stack, so the stack is back to its earlier depth after the statement.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/** An expression run for its effect; its value is dropped. */
public class ExpressionStatement extends Statement {
    private final Expression expression;

    public ExpressionStatement(AstNode parent, Stmnt.ExpressionStmnt stmnt) {
        super(parent, stmnt.loc);
        expression = AstNodes.get().create(this, stmnt.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        emitDiscarding(emitter, expression);
    }

    /**
     * ForLoopStatement also uses this for its update expression.
     */
    static void emitDiscarding(Emitter emitter, Expression expression) {
        expression.emit(emitter);
        // NOOP and void-typed expressions push nothing, so popping after them would underflow the
        // stack; any other expression leaves its result, which POP drops.
        if (expression != Expression.NOOP && !TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.VOID)) {
            emitter.emit(expression.getLoc(), Opcodes.POP);
        }
    }
}
