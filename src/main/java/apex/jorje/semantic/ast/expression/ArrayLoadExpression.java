/*
 * Reads one element of an Apex list. Validation requires a list operand and an Integer index, and
 * takes the list's first type argument as the result type. Emission pushes the list and the index,
 * calls the list's get method, and casts the element to that result type. ArrayStoreExpression
 * reuses these fields and emitAccess for writes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;

import org.objectweb.asm.Opcodes;

/** `list[index]` read. */
public class ArrayLoadExpression extends Expression {
    /**
     * Package-private so that ArrayStoreExpression can emit the same operands.
     */
    final Expression expression;
    final Expression index;

    public ArrayLoadExpression(AstNode parent, Expr.ArrayExpr expr) {
        super(parent, expr.loc);
        expression = child(expr.expr);
        index = child(expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Stops when either operand failed to validate, so the checks below never meet a missing
        // type.
        if (!validateOperands(symbols, scope, expression, index)) {
            return;
        }
        if (expression.getType().getBasicType() != BasicType.LIST) {
            markInvalid(scope, "invalid.list.type", expression.getType().getApexName());
        } else if (index.getType().getBasicType() != BasicType.INTEGER) {
            markInvalid(scope, "invalid.list.index.type", index.getType().getApexName());
        } else {
            // For example, a List<String> operand gives a result type of String.
            setType(expression.getType().getTypeArguments().get(0));
        }
    }

    void emitAccess(Emitter emitter) {
        expression.emit(emitter);
        index.emit(emitter);
        // Converts the index on the stack using rank 0, the rank BinaryExpression uses for int
        // shift distances.
        unbox(emitter, loc, 0);
    }

    @Override
    public void emit(Emitter emitter) {
        emitAccess(emitter);
        // `a[i] op= v` and `a[i]++` keep the list and the index for their store
        if (SpecialAssignmentCalculator.get().calculate(this)) {
            // The stack goes from [list, index] to [list, index, list, index]; the get consumes
            // the top pair and leaves the lower pair for the store.
            emitter.emit(loc, Opcodes.DUP2);
        }
        emitter.emit(loc, ListEmitMethods.get(expression.getType()));
        // Casts to the element type found during validation.
        checkCast(emitter, loc, getType());
    }
}
