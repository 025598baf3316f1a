/*
 * Models one catch clause of a try statement: a declared exception type, a variable name and a
 * body. Validation resolves the type, checks that it can be assigned to Exception, then declares
 * the variable in a local scope and validates the body there. Emission stores the caught exception
 * into that variable's slot before the body's code. validate must run before emit, since emit
 * reads the variable's position.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;

import org.objectweb.asm.Opcodes;

/** A catch handler: stores the exception on the stack in its local, then runs the body. */
public class CatchBlockStatement extends Statement {
    private final TypeRef typeRef;
    private final Identifier name;
    private final Statement statement;
    /**
     * Set by validate to a placeholder built from the name and type, and replaced by the declared
     * local when declaration yields one.
     */
    private LocalInfo variable;

    CatchBlockStatement(TryCatchFinallyBlockStatement parent, CatchBlock block) {
        super(parent, block.loc);
        typeRef = block.type;
        name = block.variableName;
        statement = AstNodes.get().create(this, block.stmnt);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public LocalInfo getVariable() {
        return variable;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = lookupType(symbols, scope, typeRef);
        // Even if invalid: the indexer reads it
        variable = LocalInfo.builder().setName(name.getValue()).setType(type).build();
        // An unresolved type stops here, with the placeholder variable kept and the body left
        // unvalidated.
        if (!type.isResolved()) {
            return;
        }
        if (!ExpressionUtil.canAssign(getDefiningType(), type, TypeInfos.EXCEPTION)) {
            // The error points at the type reference rather than the whole clause, and the body is
            // skipped here too.
            scope.getErrors().markInvalid(this, typeRef.getLoc(), I18nSupport.getLabel("invalid.catch.type", type));
            return;
        }
        inLocalScope(symbols, () -> {
            // firstNonNull keeps the placeholder when declareLocal yields null.
            variable = MoreObjects.firstNonNull(declareLocal(symbols, scope, this, name, type), variable);
            statement.validate(symbols, scope);
        });
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ASTORE, variable.getPosition(emitter));
        statement.emit(emitter);
    }

    @Override
    public boolean completesNormally() {
        return statement.completesNormally();
    }
}
