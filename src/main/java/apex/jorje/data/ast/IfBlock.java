package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** An if or else-if branch. */
public final class IfBlock implements Locatable {
    public final Location loc;
    public final Expr expr;
    public final Stmnt stmnt;

    public IfBlock(Location loc, Expr expr, Stmnt stmnt) {
        this.loc = loc;
        this.expr = expr;
        this.stmnt = stmnt;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
