package apex.jorje.services.printers;

/**
 * Contexts for printers; printing needs no options yet, so there is only the empty one.
 */
public final class PrintContexts {
    private static final PrintContexts EMPTY = new PrintContexts();

    private PrintContexts() {
    }

    public static PrintContexts empty() {
        return EMPTY;
    }
}
