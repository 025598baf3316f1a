package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * A type's superclass and interfaces. A user type's table is filled while headers are resolved:
 * first the superclass, then the interfaces.
 */
public interface ParentTable {
    /** True once the superclass and the interfaces are set. */
    boolean isResolved();

    /** True once the superclass is set. */
    boolean areSuperTypesResolved();

    /** Null when there is none. */
    TypeInfo superType();

    List<TypeInfo> interfaces();

    void setSuperType(TypeInfo superType);

    void setInterfaces(List<TypeInfo> interfaces);
}
