package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/** Runtime calls for triggers. */
public final class TriggerEmitMethods {
    /**
     * Also the return type of getInstance, so its result needs no cast.
     */
    public static final String TRIGGER_CONTEXT = AsmMethod.INTEROP + "TriggerContext";

    /** () -> the context of the running trigger. */
    public static final AsmMethod GET_TRIGGER_INSTANCE = new AsmMethod(Opcodes.INVOKESTATIC, TRIGGER_CONTEXT,
            "getInstance", "()L" + TRIGGER_CONTEXT + ";");

    private TriggerEmitMethods() {
    }
}
