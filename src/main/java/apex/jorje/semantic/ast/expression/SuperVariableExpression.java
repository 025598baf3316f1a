/*
 * Types `super` as the superclass of the defining type, rejects it in static methods through the
 * check shared with `this`, and emits a load of local slot 0.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/** `super`: the current object seen as its superclass (method calls on it bypass overrides). */
public class SuperVariableExpression extends Expression {
    public SuperVariableExpression(AstNode parent, Expr.SuperVariableExpr expr) {
        super(parent, expr.loc);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo superType = getDefiningType().parents().superType();
        // A class without a superclass leaves the expression untyped and reported, and the static
        // check is skipped.
        if (superType == null) {
            markInvalid(scope, "no.super.type", getDefiningType().getApexName());
            return;
        }
        setType(superType);
        ThisVariableExpression.checkInstanceContext(this, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        // Same load as `this`; only the assigned type differs.
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
    }
}
