package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.symbol.type.TypeInfo;

/** Strips type arguments from bytecode names, giving JVM class names. */
public final class TypeEraser {
    private TypeEraser() {
    }

    public static String eraseBytecodeName(TypeInfo type) {
        String name = type.getBytecodeName();
        // Cuts at the first '<', so Map<K,V> gives Map; a name without '<' comes back unchanged.
        int index = name.indexOf('<');
        return index < 0 ? name : name.substring(0, index);
    }
}
