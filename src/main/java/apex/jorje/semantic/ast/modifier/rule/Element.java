package apex.jorje.semantic.ast.modifier.rule;

import java.util.Locale;

/** The kind of declaration a modifier is written on. */
public enum Element {
    CLASS, INTERFACE, ENUM, TRIGGER, METHOD, FIELD, PROPERTY, PARAMETER, LOCAL;

    @Override
    public String toString() {
        // Messages show kinds in lower case, e.g. "method"; Locale.ROOT keeps that the same in
        // every locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
