package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Removes type arguments from bytecode names ({@code interop/List<java/lang/String>} gives
 * {@code interop/List}), giving the class name JVM instructions take.
 */
public final class TypeEraser {
    private TypeEraser() {
    }

    public static String eraseBytecodeName(TypeInfo type) {
        String name = type.getBytecodeName();
        int index = name.indexOf('<');
        return index < 0 ? name : name.substring(0, index);
    }
}
