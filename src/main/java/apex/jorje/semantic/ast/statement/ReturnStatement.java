/*
 * Compiles return with or without a value. validate takes the return type from the enclosing
 * method when there is one, requires a value exactly when that type is not void, and checks that
 * the value is assignable. emit pushes the value converted to the return type, runs the finally
 * blocks up to the method boundary, and returns.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/** A return; the finally blocks it leaves run first. */
public class ReturnStatement extends Statement {
    private final Expression expression;
    /**
     * Stays VOID when the scope has no method, so a bare return is accepted there.
     */
    private TypeInfo returnType = TypeInfos.VOID;

    public ReturnStatement(AstNode parent, Stmnt.ReturnStmnt stmnt) {
        super(parent, stmnt.loc);
        expression = stmnt.expr.map(expr -> AstNodes.get().create(this, expr)).orElse(Expression.NOOP);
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
        Method method = scope.getMethod();
        if (method != null) {
            returnType = method.getMethodInfo().getReturnType();
        }
        boolean isVoid = TypeInfoEquivalence.isEquivalent(returnType, TypeInfos.VOID);
        // Without a value, the only check is that the type is void; a bare return in an Integer
        // method reports missing.return.value with that type.
        if (expression == Expression.NOOP) {
            if (!isVoid) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("missing.return.value", returnType));
            }
            return;
        }
        expression.validate(symbols, scope);
        // A value returned from a void method is reported once, and the assignability check is
        // skipped because there is no type to check against.
        if (isVoid) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.return"));
        } else if (!scope.getErrors().isInvalid(expression)) {
            ExpressionUtil.checkAssignable(scope, expression, expression.getType(), returnType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        boolean hasValue = expression != Expression.NOOP;
        if (hasValue) {
            // The value is computed before the finally blocks run and stays on the operand stack
            // while they run.
            ExpressionUtil.emitAs(emitter, expression, returnType);
        }
        // A null target walks up to the first ancestor that is not a Statement, so every enclosing
        // try's finally runs.
        emitFinallyBlocksUpTo(emitter, null);
        emitter.emit(loc, hasValue ? Opcodes.ARETURN : Opcodes.RETURN);
    }

    @Override
    public boolean completesNormally() {
        return false;
    }

    public Expression getExpression() {
        return expression;
    }
}
