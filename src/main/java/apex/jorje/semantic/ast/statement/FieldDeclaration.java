package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodes;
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
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

import org.objectweb.asm.Opcodes;

/**
 * One field of a field declaration with its optional initializer, which it stores into the field
 * (found by name in the defining type's fields).
 */
public class FieldDeclaration extends Statement {
    private final FieldDeclarationStatements statements;
    private final Identifier name;
    private final Expression assignment;
    private final Expression left;
    private FieldInfo fieldInfo;

    FieldDeclaration(FieldDeclarationStatements statements, VariableDecl decl) {
        super(statements);
        this.statements = statements;
        name = decl.name;
        assignment = decl.assignment.map(expr -> AstNodes.get().create(this, expr)).orElse(Expression.NOOP);
        left = AstNodes.get().createStore(this, new Expr.VariableExpr(Optional.empty(), ImmutableList.of(name)));
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    /**
     * The initializer, or Expression.NOOP.
     */
    public Expression getAssignment() {
        return assignment;
    }

    public TypeRef getTypeNameUsed() {
        return statements.getTypeRef();
    }

    public TypeInfo getTypeInfoUsed() {
        return statements.getType();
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
        fieldInfo = getDefiningType().fields().get(symbols, getDefiningType(), name.getValue(), FieldTable.LookupMode.ANY);
        left.validate(symbols, scope);
        if (assignment != Expression.NOOP) {
            assignment.validate(symbols, scope);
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
        if (!isStatic) {
            emitter.emitVar(name.getLoc(), Opcodes.ALOAD, 0);
        }
        ExpressionUtil.emitAs(emitter, assignment, fieldInfo.getType());
        emitter.emitField(name.getLoc(), isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, fieldInfo);
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
