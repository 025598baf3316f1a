/*
 * Records a referenced name together with the kind of thing it names, as a value whose equality
 * and hash depend on both.
 */
package apex.jorje.semantic.ast.visitor.reference;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/** A reference to another unit's type or one of its members. */
public record ReferenceInfo(Kind kind, String name) {
    public enum Kind {
        TYPE, FIELD, PROPERTY, METHOD
    }

    public static ReferenceInfo create(Kind kind, String name) {
        return new ReferenceInfo(kind, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, name);
    }

    @Override
    public String toString() {
        // Gives text such as ReferenceInfo{kind=TYPE, name=Foo}.
        return MoreObjects.toStringHelper(this).add("kind", kind).add("name", name).toString();
    }
}
