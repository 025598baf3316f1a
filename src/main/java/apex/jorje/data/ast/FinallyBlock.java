package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A finally clause. */
public final class FinallyBlock implements Locatable {
    public final Location loc;
    public final Stmnt stmnt;

    public FinallyBlock(Location loc, Stmnt stmnt) {
        this.loc = loc;
        this.stmnt = stmnt;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
