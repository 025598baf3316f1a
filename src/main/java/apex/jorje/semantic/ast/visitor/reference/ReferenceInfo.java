package apex.jorje.semantic.ast.visitor.reference;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * What a unit refers to in another unit's type: the type itself, or one of its members by name.
 */
public final class ReferenceInfo {
    public enum Kind {
        TYPE, FIELD, PROPERTY, METHOD
    }

    private final Kind kind;
    private final String name;

    private ReferenceInfo(Kind kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public static ReferenceInfo create(Kind kind, String name) {
        return new ReferenceInfo(kind, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReferenceInfo && kind == ((ReferenceInfo) o).kind && Objects.equals(name, ((ReferenceInfo) o).name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("kind", kind).add("name", name).toString();
    }
}
