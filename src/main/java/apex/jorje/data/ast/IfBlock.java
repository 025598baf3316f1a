/*
 * Pairs the condition of one if or else-if branch with the statement it guards, at a given
 * location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/** An if or else-if branch. */
public final class IfBlock extends Node {
    public final Expr expr;
    public final Stmnt stmnt;

    public IfBlock(Location loc, Expr expr, Stmnt stmnt) {
        super(loc);
        this.expr = expr;
        this.stmnt = stmnt;
    }
}
