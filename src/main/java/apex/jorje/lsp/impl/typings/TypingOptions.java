package apex.jorje.lsp.impl.typings;

/** Typings use scoped {@code @salesforce/apex/...} modules unless {@code -Dapex.typings.scoped=false}. */
final class TypingOptions {
    private TypingOptions() {
    }

    /**
     * Unset means scoped. Any value other than "true", in any case, turns scoping off.
     */
    static boolean shouldUseScopedApex() {
        return Boolean.parseBoolean(System.getProperty("apex.typings.scoped", "true"));
    }
}
