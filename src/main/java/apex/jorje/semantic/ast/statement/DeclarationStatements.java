/*
 * Groups declarations that share one written type. The constructor builds one declaration node per
 * source declaration through a factory. validate resolves the shared type once and validates the
 * declarations only if it resolved. emit emits each declaration in list order.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.function.BiFunction;

/** One type, one or more declarations. */
abstract class DeclarationStatements<D extends Declaration> extends Statement {
    final TypeRef typeRef;
    final List<D> declarations;
    private TypeInfo type;

    DeclarationStatements(AstNode parent, Location loc, VariableDecls decls,
            BiFunction<DeclarationStatements<D>, VariableDecl, D> declarationFactory) {
        super(parent, loc);
        typeRef = decls.type;
        // typeRef is assigned first, so it is already set when the factory receives this;
        // createAll drops null source declarations.
        declarations = createAll(decls.decls, decl -> declarationFactory.apply(this, decl));
    }

    /**
     * Null until validate has run.
     */
    public TypeInfo getType() {
        return type;
    }

    public List<D> getDeclarations() {
        return declarations;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = lookupType(symbols, scope, typeRef);
        // lookupType has already reported an unresolved type, so the declarations are skipped to
        // avoid follow-on errors.
        if (type.isResolved()) {
            declarations.forEach(declaration -> declaration.validate(symbols, scope));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        declarations.forEach(declaration -> declaration.emit(emitter));
    }
}
