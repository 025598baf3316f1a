package apex.jorje.lsp.impl.typings;

/**
 * Options of the generated typings. Scoped modules ({@code @salesforce/apex/...}) are the default; the
 * system property {@code apex.typings.scoped=false} selects the older {@code @apex/...} form.
 */
final class TypingOptions {
    private TypingOptions() {
    }

    static boolean shouldUseScopedApex() {
        return Boolean.parseBoolean(System.getProperty("apex.typings.scoped", "true"));
    }
}
