package apex.jorje.data.ast;

import java.util.Locale;

/** When a trigger runs; prints as written, e.g. "before insert". */
public enum TriggerUsage {
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    BEFORE_UNDELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE;

    @Override
    public String toString() {
        // e.g. BEFORE_INSERT becomes before insert; Locale.ROOT keeps the casing independent of
        // the default locale.
        return name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
