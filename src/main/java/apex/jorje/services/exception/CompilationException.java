/*
 * A runtime exception carrying the source location of an error; its text is the location, a colon
 * and the message.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A located compile error. */
public class CompilationException extends RuntimeException implements Locatable {
    private final Location loc;

    public CompilationException(Location loc, String message) {
        super(message);
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public String getError() {
        return getMessage();
    }

    @Override
    public String toString() {
        return loc + ": " + getMessage();
    }
}
