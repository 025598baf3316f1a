/*
 * Holds an immutable source position; toString shows only the line and column.
 */
package apex.jorje.data;

/** A source position: 1-based line and column, plus a character index range. */
public final class Location {
    private final int line;
    private final int column;
    /**
     * Package-private so that Locations.from can join a start and an end position into one index
     * range.
     */
    final int startIndex;
    final int endIndex;

    public Location(int line, int column, int startIndex, int endIndex) {
        this.line = line;
        this.column = column;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return "line " + line + ", column " + column;
    }
}
