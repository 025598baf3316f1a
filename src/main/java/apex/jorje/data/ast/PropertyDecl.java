/*
 * Holds a property's modifiers, type and name, plus a get and a set accessor, each of which may be
 * absent independently.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;
import java.util.Optional;

/** A property with its optional accessors. */
public final class PropertyDecl extends Node {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    public final Optional<PropertyAccessor> getter;
    public final Optional<PropertyAccessor> setter;

    public PropertyDecl(List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyAccessor> getter, Optional<PropertyAccessor> setter) {
        // Located at the property name, not at its modifiers or type.
        super(name.getLoc());
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }
}
