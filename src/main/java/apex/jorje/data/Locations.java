package apex.jorje.data;

/** Location helpers; NONE stands for code that has no place in the source. */
public final class Locations {
    public static final Location NONE = new Location(0, 0, 0, 0);

    private Locations() {}

    /**
     * Line, column and start index come from start and the end index from end, so the result spans
     * both.
     */
    public static Location from(Location start, Location end) {
        return new Location(start.getLine(), start.getColumn(), start.startIndex, end.endIndex);
    }

    public static boolean isReal(Location loc) {
        // False for null and for any line below 1, NONE included.
        return loc != null && loc.getLine() > 0;
    }
}
