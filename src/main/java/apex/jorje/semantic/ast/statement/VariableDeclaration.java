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
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

import org.objectweb.asm.Opcodes;

/**
 * One variable of a local declaration. It declares its local in the current local scope after its
 * initializer is validated, so the initializer cannot see it; without an initializer the local
 * starts as null.
 */
public class VariableDeclaration extends Statement {
    private final VariableDeclarationStatements statements;
    private final Identifier name;
    private final Expression assignment;
    private final Expression left;
    private LocalInfo localInfo;

    VariableDeclaration(VariableDeclarationStatements statements, VariableDecl decl) {
        super(statements);
        this.statements = statements;
        name = decl.name;
        assignment = decl.assignment.map(expr -> AstNodes.get().create(this, expr)).orElse(Expression.NOOP);
        left = AstNodes.get().createStore(this, new Expr.VariableExpr(Optional.empty(), ImmutableList.of(name)));
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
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
        assignment.validate(symbols, scope);
        localInfo = declareLocal(symbols, scope, this, name, statements.getType());
        if (localInfo != null) {
            left.validate(symbols, scope);
            if (assignment != Expression.NOOP && !scope.getErrors().isInvalid(assignment)) {
                ExpressionUtil.checkAssignable(scope, assignment, assignment.getType(), localInfo.getType());
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (assignment == Expression.NOOP) {
            emitter.emit(name.getLoc(), Opcodes.ACONST_NULL);
        } else {
            ExpressionUtil.emitAs(emitter, assignment, localInfo.getType());
        }
        emitter.emitVar(name.getLoc(), Opcodes.ASTORE, localInfo.getPosition(emitter));
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
