/*
 * Compiles a C-style for loop. The init statements, an optional condition and an optional update
 * expression are built once, and a missing condition or update becomes Expression.NOOP. Validation
 * runs inside a pushed local scope. Emission lays out the inits, the test, the body, the update
 * and a jump back to the test.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** A classic {@code for (inits; condition; control)} loop. */
public class ForLoopStatement extends LoopStatement {
    private final List<Statement> inits;
    private final Expression condition;
    private final Expression control;

    public ForLoopStatement(AstNode parent, Stmnt.ForLoop stmnt) {
        super(parent, stmnt);
        ForControl.CStyleForControl forControl = (ForControl.CStyleForControl) stmnt.forControl;
        inits = ForLoopInitFactory.create(this, forControl.loc, forControl.inits);
        // With no condition the loop has no test, so only break, return or a thrown exception
        // leaves it.
        condition = forControl.condition.map(expr -> AstNodes.get().create(this, expr)).orElse(Expression.NOOP);
        control = forControl.control.map(expr -> AstNodes.get().create(this, expr)).orElse(Expression.NOOP);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            inits.forEach(init -> init.traverse(visitor, scope));
            condition.traverse(visitor, scope);
            control.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The scope keeps variables declared in the inits visible to the condition, update and
        // body, and removes them after the loop.
        inLocalScope(symbols, () -> {
            inits.forEach(init -> init.validate(symbols, scope));
            if (condition != Expression.NOOP) {
                validateCondition(symbols, scope, condition);
            }
            control.validate(symbols, scope);
            statement.validate(symbols, scope);
        });
    }

    @Override
    public void emit(Emitter emitter) {
        newLabels();
        // top is separate from continueLabel because continue must run the update before the test,
        // while the back-jump goes straight to the test.
        Label top = new Label();
        inits.forEach(init -> init.emit(emitter));
        emitter.emit(top);
        if (condition != Expression.NOOP) {
            emitCondition(emitter, condition, breakLabel);
        }
        statement.emit(emitter);
        // Example: in for (i = 0; i < 3; i++), a continue in the body jumps here, runs i++, and
        // then GOTO top checks i < 3 again.
        emitter.emit(continueLabel);
        ExpressionStatement.emitDiscarding(emitter, control);
        emitter.emitJump(loc, Opcodes.GOTO, top);
        emitter.emit(breakLabel);
    }
}
