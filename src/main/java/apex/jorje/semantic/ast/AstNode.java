/*
 * The contract every semantic tree node meets: traversal by a visitor with a scope, validation
 * against a symbol resolver, emission, and access to its location and defining type.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** A node of the semantic tree. */
public interface AstNode {
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    void validate(SymbolResolver symbols, ValidationScope scope);

    void emit(Emitter emitter);

    Location getLoc();

    TypeInfo getDefiningType();
}
