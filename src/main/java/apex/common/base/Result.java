package apex.common.base;

/**
 * The outcome of a check: a value, or an error message.
 */
public class Result<T> {
    private final T value;
    private final String error;

    protected Result(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    public String getError() {
        return error;
    }

    public T get() {
        return value;
    }

    /**
     * Throws IllegalStateException with the error message when this is an error.
     */
    public void throwIfError() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }
}
