package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/** Runtime calls on SObject fields. */
public final class SObjectEmitMethods {
    /** (SObject, value, field name) -> void. */
    public static final AsmMethod PUT_VALUE = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "SObjectMethods",
            "putValue", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V");
    /** (SObject, field name, message) -> void: a field's addError. */
    public static final AsmMethod ADD_ERROR = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "SObjectMethods",
            "addError", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V");

    /**
     * Static-only holder; both calls take the SObject as a plain Object, so any reference can be
     * passed.
     */
    private SObjectEmitMethods() {
    }
}
