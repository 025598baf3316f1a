package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** A named member of a type: a field, property, method, local or parameter. */
public interface Member {
    String getName();

    TypeInfo getDefiningType();

    ModifierGroup getModifiers();

    /**
     * Tells the kinds apart without instanceof checks.
     */
    Type getMemberType();

    enum Type {
        FIELD, PROPERTY, METHOD, LOCAL, PARAMETER
    }
}
