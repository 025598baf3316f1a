package apex.jorje.data.ast;

import java.util.Locale;

/** The kind of a literal; prints as its lower-case name. */
public enum LiteralType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    DECIMAL,
    TRUE,
    FALSE,
    NULL;

    @Override
    public String toString() {
        // Locale.ROOT keeps output stable, e.g. INTEGER prints integer under any default locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
