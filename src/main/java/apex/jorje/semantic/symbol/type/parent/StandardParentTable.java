/*
 * Holds a type's superclass and interfaces, either fixed at construction or filled in later
 * through the setters. Setting the superclass, even to null, marks the supertypes resolved. The
 * table counts as fully resolved only once interfaces are also set. EMPTY is a shared, resolved
 * table with no parents that rejects changes.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Parent table of fixed or source-declared hierarchies. */
public class StandardParentTable implements ParentTable {
    /** Resolved and immutable. */
    public static final ParentTable EMPTY = new StandardParentTable(null, ImmutableList.of()) {
        @Override
        public void setSuperType(TypeInfo superType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setInterfaces(List<TypeInfo> interfaces) {
            throw new UnsupportedOperationException();
        }
    };

    private TypeInfo superType;
    private List<TypeInfo> interfaces;
    /**
     * Set by the two-argument constructor and by setSuperType; a null superType with this flag
     * true means there is no superclass.
     */
    private boolean superTypesResolved;

    /** Unresolved, filled by the setters. */
    public StandardParentTable() {
    }

    public StandardParentTable(TypeInfo superType, List<TypeInfo> interfaces) {
        this.superType = superType;
        this.interfaces = ImmutableList.copyOf(interfaces);
        superTypesResolved = true;
    }

    @Override
    public boolean isResolved() {
        // A table from the no-argument constructor needs both setters called before this becomes
        // true.
        return superTypesResolved && interfaces != null;
    }

    @Override
    public boolean areSuperTypesResolved() {
        return superTypesResolved;
    }

    @Override
    public TypeInfo superType() {
        return superType;
    }

    @Override
    public List<TypeInfo> interfaces() {
        // Unset interfaces read as empty, though isResolved still reports false.
        return interfaces == null ? ImmutableList.of() : interfaces;
    }

    @Override
    public void setSuperType(TypeInfo superType) {
        this.superType = superType;
        superTypesResolved = true;
    }

    @Override
    public void setInterfaces(List<TypeInfo> interfaces) {
        // Copies into an immutable list, so later changes to the caller's list do not show here.
        this.interfaces = ImmutableList.copyOf(interfaces);
    }
}
