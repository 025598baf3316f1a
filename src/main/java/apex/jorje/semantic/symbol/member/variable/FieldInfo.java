package apex.jorje.semantic.symbol.member.variable;

/**
 * A variable that belongs to a type: a field or a property, kept in the type's FieldTable.
 */
public interface FieldInfo extends Variable {
    /** The compile-time constant this field holds, or null. */
    Object getValue();

    default String getBytecodeName() {
        return getName();
    }
}
