/*
 * Records one catch clause: the caught type, the name bound to the exception, and the statement
 * run for it.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

/** A catch clause. */
public final class CatchBlock extends Node {
    public final TypeRef type;
    public final Identifier variableName;
    public final Stmnt stmnt;

    public CatchBlock(Location loc, TypeRef type, Identifier variableName, Stmnt stmnt) {
        super(loc);
        this.type = type;
        this.variableName = variableName;
        this.stmnt = stmnt;
    }
}
