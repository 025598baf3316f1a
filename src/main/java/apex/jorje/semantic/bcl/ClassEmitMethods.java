/*
 * Holds the static call that turns a class name string into a java.lang.Class through the interop
 * ApexClass helper.
 */
package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/** Runtime calls on classes. */
public final class ClassEmitMethods {
    public static final AsmMethod FOR_NAME = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "ApexClass",
            "forName", "(Ljava/lang/String;)Ljava/lang/Class;");

    private ClassEmitMethods() {
    }
}
