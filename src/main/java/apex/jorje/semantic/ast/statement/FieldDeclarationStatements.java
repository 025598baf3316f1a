package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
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
 * The initializers of a field declaration, {@code Integer a = 1, b;}. The fields themselves are
 * members of the type (its FieldTable holds their FieldInfos); emitted in the static initializer
 * or a constructor, this stores each initial value.
 */
public class FieldDeclarationStatements extends Statement {
    private final TypeRef typeRef;
    private final List<FieldDeclaration> declarations;
    private TypeInfo type;

    public FieldDeclarationStatements(AstNode parent, VariableDecls decls) {
        super(parent);
        typeRef = decls.type;
        ImmutableList.Builder<FieldDeclaration> builder = ImmutableList.builder();
        for (VariableDecl decl : AstNodes.filterNotNull(decls.decls)) {
            builder.add(new FieldDeclaration(this, decl));
        }
        declarations = builder.build();
    }

    public TypeInfo getType() {
        return type;
    }

    TypeRef getTypeRef() {
        return typeRef;
    }

    public List<FieldDeclaration> getDeclarations() {
        return declarations;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (FieldDeclaration declaration : declarations) {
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
        for (FieldDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (FieldDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return typeRef.getLoc();
    }
}
