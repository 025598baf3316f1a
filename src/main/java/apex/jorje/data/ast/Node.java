package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A data AST node located where it starts in the source. */
public abstract class Node implements Locatable {
    public final Location loc;

    /**
     * Package-private, so every node type is declared in this package. loc is final and never
     * replaced.
     */
    Node(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
