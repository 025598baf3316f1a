package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** A formal parameter. */
public final class ParameterRef implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef typeRef;
    public final Identifier name;

    public ParameterRef(Location loc, List<Modifier> modifiers, TypeRef typeRef, Identifier name) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.typeRef = typeRef;
        this.name = name;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
