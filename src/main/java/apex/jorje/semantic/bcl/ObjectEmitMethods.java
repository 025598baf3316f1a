/*
 * Supplies call descriptors for java.lang.Object's equals and hashCode, and for a type's
 * no-argument constructor.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Opcodes;

/** Calls every object has. */
public final class ObjectEmitMethods {
    public static final AsmMethod JAVA_EQUALS =
            new AsmMethod(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z");

    public static final AsmMethod JAVA_HASH_CODE =
            new AsmMethod(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "hashCode", "()I");

    private ObjectEmitMethods() {
    }

    /** No-argument. */
    public static AsmMethod constructor(TypeInfo type) {
        // INVOKESPECIAL on <init> needs a newly allocated, uninitialised instance of the erased
        // class on the operand stack.
        return new AsmMethod(Opcodes.INVOKESPECIAL, TypeEraser.eraseBytecodeName(type), "<init>", "()V");
    }
}
