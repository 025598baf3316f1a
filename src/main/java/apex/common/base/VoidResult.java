/*
 * Gives valueless results: every call to of returns one shared success instance, and each error
 * call builds a new one.
 */
package apex.common.base;

/** A result without a value. */
public final class VoidResult extends Result<Void> {
    private static final VoidResult OK = new VoidResult(null);

    private VoidResult(String error) {
        super(error);
    }

    public static VoidResult of() {
        return OK;
    }

    public static VoidResult error(String message) {
        return new VoidResult(message);
    }
}
