package apex.jorje.semantic.exception;

/**
 * Thrown where the code reaches a path its callers should never take.
 */
public class UnexpectedCodePathException extends RuntimeException {
    public UnexpectedCodePathException() {
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
