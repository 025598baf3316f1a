/*
 * Holds a formal parameter's modifiers, declared type and name, located at the name rather than at
 * the type.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;

/** A formal parameter. */
public final class ParameterRef extends Node {
    public final List<Modifier> modifiers;
    public final TypeRef typeRef;
    public final Identifier name;

    public ParameterRef(List<Modifier> modifiers, TypeRef typeRef, Identifier name) {
        super(name.getLoc());
        this.modifiers = modifiers;
        this.typeRef = typeRef;
        this.name = name;
    }
}
