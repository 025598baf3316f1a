/*
 * Supplies one shared settings instance for server compiles; the private constructor prevents any
 * other instance.
 */
package apex.jorje.semantic.compiler;

/** How strictly a compile validates. */
public final class ValidationSettings {
    private static final ValidationSettings SERVER_COMPILE = new ValidationSettings();

    private ValidationSettings() {
    }

    public static ValidationSettings getServerCompileSettings() {
        return SERVER_COMPILE;
    }
}
