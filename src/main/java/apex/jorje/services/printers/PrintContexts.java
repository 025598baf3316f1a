package apex.jorje.services.printers;

/** Printer contexts; only the empty one so far. */
public final class PrintContexts {
    /**
     * The single instance; empty() always returns it.
     */
    private static final PrintContexts EMPTY = new PrintContexts();

    private PrintContexts() {
    }

    public static PrintContexts empty() {
        return EMPTY;
    }
}
