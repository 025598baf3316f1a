package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** A property's set accessor; no statement when it has no body. */
public final class PropertySetter implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Optional<Stmnt> stmnt;

    public PropertySetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.stmnt = stmnt;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
