package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/**
 * Runtime calls of the System namespace.
 */
public final class SystemEmitMethods {
    /**
     * () -> void: throws the Apex NullPointerException (de-referencing a null object).
     */
    public static final AsmMethod THROW_NPE = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "ApexSystem",
            "throwNullPointerException", "()V");

    /**
     * (label name) -> String: the value of a custom label (Label.X).
     */
    public static final AsmMethod GET_LABEL = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "ApexSystem",
            "getLabel", "(Ljava/lang/String;)Ljava/lang/String;");

    /**
     * (page name) -> the PageReference of a Visualforce page (Page.X).
     */
    public static final AsmMethod GET_PAGE_REFERENCE = new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "ApexSystem",
            "getPageReference", "(Ljava/lang/String;)Ljava/lang/Object;");

    private SystemEmitMethods() {
    }
}
