package apex.jorje.services.printers;

/**
 * Contexts for printers; printing needs no options yet, so there is only the empty one.
 */
public final class PrintContexts {
    private static final PrintContext EMPTY = new PrintContext();

    private PrintContexts() {
    }

    public static PrintContext empty() {
        return EMPTY;
    }

    /**
     * Options of one printing.
     */
    public static final class PrintContext {
        private PrintContext() {
        }
    }
}
