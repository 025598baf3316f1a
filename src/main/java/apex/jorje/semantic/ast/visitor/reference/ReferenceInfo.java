package apex.jorje.semantic.ast.visitor.reference;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * What a unit refers to in another unit's type: the type itself, or one of its members by name.
 */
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
        return MoreObjects.toStringHelper(this).add("kind", kind).add("name", name).toString();
    }
}
