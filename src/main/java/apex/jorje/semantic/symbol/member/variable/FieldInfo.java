package apex.jorje.semantic.symbol.member.variable;

/** A field or property of a type. */
public interface FieldInfo extends Variable {
    Object getValue();

    /**
     * The SObject store pushes this name as the field key. By default it is the source spelling.
     */
    default String getBytecodeName() {
        return getName();
    }
}
