package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/** A type's superclass and interfaces. */
public interface ParentTable {
    boolean isResolved();

    /**
     * In StandardParentTable this becomes true once setSuperType is called, even with null, before
     * the interfaces are set.
     */
    boolean areSuperTypesResolved();

    /** Null when there is none. */
    TypeInfo superType();

    List<TypeInfo> interfaces();

    void setSuperType(TypeInfo superType);

    void setInterfaces(List<TypeInfo> interfaces);
}
