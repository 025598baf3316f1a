/*
 * Builds virtual-call descriptors for methods on a list's erased runtime class, plus one static
 * interop call that takes a single SObject from a list. Each per-type factory goes through
 * virtual, so the owner always comes from the given list type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Opcodes;

/** Calls on Apex lists. */
public final class ListEmitMethods {
    /** (list, SObject type) -> the list's only SObject (query result as one record). */
    public static final AsmMethod GET_FIRST_SOBJECT_BYTECODE = new AsmMethod(Opcodes.INVOKESTATIC,
            AsmMethod.INTEROP + "ApexList", "getFirstSObject", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;");

    private ListEmitMethods() {
    }

    public static AsmMethod addNoReturn(TypeInfo list) {
        return virtual(list, "add", "(Ljava/lang/Object;)V");
    }

    public static AsmMethod get(TypeInfo list) {
        // The descriptor types the result as Object, so emitted code must cast it before using it
        // as an element type.
        return virtual(list, "get", "(I)Ljava/lang/Object;");
    }

    public static AsmMethod set(TypeInfo list) {
        // The index comes first and the element second, as the (ILjava/lang/Object;)V descriptor
        // requires.
        return virtual(list, "set", "(ILjava/lang/Object;)V");
    }

    /** (list) -> void: makes the list read-only. */
    public static AsmMethod readonly(TypeInfo list) {
        return virtual(list, "setReadOnly", "()V");
    }

    private static AsmMethod virtual(TypeInfo list, String name, String descriptor) {
        return new AsmMethod(Opcodes.INVOKEVIRTUAL, TypeEraser.eraseBytecodeName(list), name, descriptor);
    }
}
