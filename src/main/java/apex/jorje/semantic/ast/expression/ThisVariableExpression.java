/*
 * Types `this` as the defining type and emits a load of local slot 0. checkInstanceContext is
 * shared with `super` and reports either one inside a static method.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import org.objectweb.asm.Opcodes;

/** `this`: the current object, in local slot 0. */
public class ThisVariableExpression extends Expression {
    public ThisVariableExpression(AstNode parent, Expr.ThisVariableExpr expr) {
        super(parent, expr.loc);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(getDefiningType());
        checkInstanceContext(this, scope);
    }

    /** `this` and `super` exist only in instance code. */
    static void checkInstanceContext(Expression node, ValidationScope scope) {
        // Only an enclosing method marked static is reported; with no method in scope nothing is
        // checked. The type is already set, so the expression keeps its type while being marked
        // invalid.
        if (scope.getMethod() != null && scope.getMethod().getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)) {
            node.markInvalid(scope, "this.or.super.in.static.context");
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
    }
}
