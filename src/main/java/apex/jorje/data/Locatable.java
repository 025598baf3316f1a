package apex.jorje.data;

/** Something with a place in the source. */
public interface Locatable {
    /**
     * The node's or name's place in the source.
     */
    Location getLoc();
}
