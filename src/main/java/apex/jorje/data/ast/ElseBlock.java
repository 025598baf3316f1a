/*
 * Holds the statement of an else branch, with the branch's own location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/** The final else branch. */
public final class ElseBlock extends Node {
    public final Stmnt stmnt;

    public ElseBlock(Location loc, Stmnt stmnt) {
        super(loc);
        this.stmnt = stmnt;
    }
}
