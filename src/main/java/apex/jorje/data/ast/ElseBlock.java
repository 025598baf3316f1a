package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** The final else branch. */
public final class ElseBlock implements Locatable {
    public final Location loc;
    public final Stmnt stmnt;

    public ElseBlock(Location loc, Stmnt stmnt) {
        this.loc = loc;
        this.stmnt = stmnt;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
