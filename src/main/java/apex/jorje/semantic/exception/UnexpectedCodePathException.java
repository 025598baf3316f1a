package apex.jorje.semantic.exception;

/** Thrown on a path callers should never take. */
public class UnexpectedCodePathException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public UnexpectedCodePathException() {
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
