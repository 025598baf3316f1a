package apex.jorje.semantic.compiler;

/**
 * How strictly a compile validates; the server settings are the only ones there are.
 */
public final class ValidationSettings {
    private static final ValidationSettings SERVER_COMPILE = new ValidationSettings();

    private ValidationSettings() {
    }

    public static ValidationSettings getServerCompileSettings() {
        return SERVER_COMPILE;
    }
}
