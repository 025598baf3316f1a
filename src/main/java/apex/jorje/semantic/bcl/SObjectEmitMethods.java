package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/** Runtime calls that write SObject fields. */
public final class SObjectEmitMethods {
    /** (SObject, value, field name) -> void. */
    public static final AsmMethod PUT_VALUE = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "SObjectMethods",
            "putValue", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V");

    private SObjectEmitMethods() {
    }
}
