package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** A property with its optional accessors. */
public final class PropertyDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    public final Optional<PropertyGetter> getter;
    public final Optional<PropertySetter> setter;

    public PropertyDecl(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
