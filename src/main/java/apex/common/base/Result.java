/*
 * Holds an outcome whose error message is null on success; throwIfError turns a message into an
 * IllegalStateException.
 */
package apex.common.base;

/** A check's outcome: success, or an error message. */
public class Result<T> {
    private final String error;

    protected Result(String error) {
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    public String getError() {
        return error;
    }

    public void throwIfError() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }
}
