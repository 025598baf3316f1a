/*
 * Holds the statement of a finally clause together with the location the caller passes in.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/** A finally clause. */
public final class FinallyBlock extends Node {
    public final Stmnt stmnt;

    public FinallyBlock(Location loc, Stmnt stmnt) {
        super(loc);
        this.stmnt = stmnt;
    }
}
