package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** A property's get or set accessor; no statement when it has no body. */
public final class PropertyAccessor extends Node {
    public final List<Modifier> modifiers;
    public final Optional<Stmnt> stmnt;

    /**
     * Location is supplied by the caller because an accessor has no name to take it from. An empty
     * stmnt means no body.
     */
    public PropertyAccessor(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        super(loc);
        this.modifiers = modifiers;
        this.stmnt = stmnt;
    }
}
