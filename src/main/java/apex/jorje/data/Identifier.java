/*
 * Pairs a name's text with its source location; instances are built only through create.
 */
package apex.jorje.data;

/** A name as written in the source, with its location. */
public final class Identifier implements Locatable {
    private final Location loc;
    private final String value;

    private Identifier(Location loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    public static Identifier create(Location loc, String value) {
        return new Identifier(loc, value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Returns the bare text, so string concatenation shows just the name, without its location.
     */
    @Override
    public String toString() {
        return value;
    }
}
