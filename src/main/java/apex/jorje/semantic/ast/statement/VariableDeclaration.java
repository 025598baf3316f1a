/*
 * One declarator of a local variable statement. validate checks the initializer, declares the
 * local with the statement's type, then validates the left side and the assignment. emit pushes
 * the initializer, or null when there is none, and stores it into the local's slot.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Opcodes;

/** One local variable; declared after its initializer is validated, so it cannot see itself. */
public class VariableDeclaration extends Declaration {
    private LocalInfo localInfo;

    VariableDeclaration(DeclarationStatements<?> statements, VariableDecl decl) {
        super(statements, decl);
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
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
        // declareLocal may return null; in that case the left side and the assignability check are
        // skipped.
        if (localInfo != null) {
            left.validate(symbols, scope);
            // NOOP marks a declarator with no initializer; an initializer already marked invalid
            // is not checked again.
            if (assignment != Expression.NOOP && !scope.getErrors().isInvalid(assignment)) {
                ExpressionUtil.checkAssignable(scope, assignment, assignment.getType(), localInfo.getType());
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (assignment == Expression.NOOP) {
            // Storing null gives the slot a value on every path, since the JVM verifier rejects
            // loading a local that was never stored.
            emitter.emit(loc, Opcodes.ACONST_NULL);
        } else {
            ExpressionUtil.emitAs(emitter, assignment, localInfo.getType());
        }
        emitter.emitVar(loc, Opcodes.ASTORE, localInfo.getPosition(emitter));
    }
}
