/*
 * Holds one dependency on a symbol: the type involved, the source location and the reference
 * details. Instances are built only through the static factory and never change afterwards.
 * Equality and hashing treat the type by equivalence, so two dependencies with equivalent types at
 * the same location and with equal reference info count as one.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.common.base.ObjectHash;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * A dependency on a symbol that was resolved in an external source file
 */
public class ExternalDependency implements Locatable {
    private final TypeInfo type;
    private final Location loc;
    private final ReferenceInfo referenceInfo;

    private ExternalDependency(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        this.type = type;
        this.loc = loc;
        this.referenceInfo = referenceInfo;
    }

    /**
     * Stores the arguments as given, with no null checks or copying.
     */
    public static ExternalDependency create(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        return new ExternalDependency(type, loc, referenceInfo);
    }

    public TypeInfo getTypeInfo() {
        return type;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    @Override
    public int hashCode() {
        // Hashes the type through the same equivalence that equals uses, so equal instances get
        // equal hashes and work as set or map keys.
        return ObjectHash.hash(TypeInfoEquivalence.hash(type), loc, referenceInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match rather than instanceof.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final ExternalDependency that = (ExternalDependency) o;

        // Types are compared by equivalence rather than by equals.
        return TypeInfoEquivalence.isEquivalent(type, that.type) &&
               Objects.equals(loc, that.loc) &&
               Objects.equals(referenceInfo, that.referenceInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("loc", loc)
                .add("referenceInfo", referenceInfo)
                .toString();
    }
}
