package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A local declaration statement, {@code Integer i = 0, j;}: one type, one or more variables.
 */
public class VariableDeclarationStatements extends Statement {
    private final TypeRef typeRef;
    private final List<VariableDeclaration> declarations;
    private final Location loc;
    private TypeInfo type;

    public VariableDeclarationStatements(AstNode parent, Stmnt.VariableDeclStmnt stmnt) {
        super(parent);
        loc = stmnt.loc;
        typeRef = stmnt.variableDecls.type;
        ImmutableList.Builder<VariableDeclaration> builder = ImmutableList.builder();
        for (VariableDecl decl : AstNodes.filterNotNull(stmnt.variableDecls.decls)) {
            builder.add(new VariableDeclaration(this, decl));
        }
        declarations = builder.build();
    }

    public TypeInfo getType() {
        return type;
    }

    TypeRef getTypeRef() {
        return typeRef;
    }

    public List<VariableDeclaration> getDeclarations() {
        return declarations;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (VariableDeclaration declaration : declarations) {
                declaration.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, typeRef.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", typeRef));
            return;
        }
        for (VariableDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (VariableDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
