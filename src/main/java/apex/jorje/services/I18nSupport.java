/*
 * Looks up a message pattern by key in the messages bundle, loaded once with the root locale, and
 * fills the pattern's placeholders with the arguments.
 */
package apex.jorje.services;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** Formats messages.properties patterns with MessageFormat. */
public final class I18nSupport {
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("messages", Locale.ROOT);

    private I18nSupport() {
    }

    public static String getLabel(String key, Object... args) {
        return new MessageFormat(MESSAGES.getString(key), Locale.ROOT).format(args);
    }
}
