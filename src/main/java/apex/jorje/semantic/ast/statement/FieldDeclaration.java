/*
 * Handles one declared field with an optional initializer. validate binds the node to the field's
 * FieldInfo by name and checks the initializer against that field's type. emit stores the
 * initializer's value into the field and does nothing for a field without one. emit reads the
 * FieldInfo that validate found, so validate must run first.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import org.objectweb.asm.Opcodes;

/** One field of a field declaration, storing its optional initializer. */
public class FieldDeclaration extends Declaration {
    private FieldInfo fieldInfo;

    FieldDeclaration(DeclarationStatements<?> statements, VariableDecl decl) {
        super(statements, decl);
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            assignment.traverse(visitor, scope);
            left.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The field is found by its name in the defining type's own field table; emit relies on
        // the result for the field's type and modifiers.
        fieldInfo = getDefiningType().fields().get(symbols, getDefiningType(), name.getValue(), FieldTable.LookupMode.ANY);
        left.validate(symbols, scope);
        if (assignment != Expression.NOOP) {
            assignment.validate(symbols, scope);
            // The assignability check runs only when both sides validated, so an earlier error
            // does not also produce a type-mismatch error.
            if (!scope.getErrors().isInvalid(assignment) && !scope.getErrors().isInvalid(left)) {
                ExpressionUtil.checkAssignable(scope, assignment, assignment.getType(), fieldInfo.getType());
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (assignment == Expression.NOOP) {
            return;
        }
        boolean isStatic = fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC);
        // An instance store needs the receiver beneath the value: slot 0 holds this, so PUTFIELD
        // pops the value and then this.
        if (!isStatic) {
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
        }
        ExpressionUtil.emitAs(emitter, assignment, fieldInfo.getType());
        emitter.emitField(loc, isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, fieldInfo);
    }
}
