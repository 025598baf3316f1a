package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/** Runtime calls of the System namespace. */
public final class SystemEmitMethods {
    /**
     * Internal name of the runtime System class owning the calls below. GET_PAGE_REFERENCE returns
     * Object, unlike GET_LABEL's String.
     */
    private static final String SYSTEM = AsmMethod.INTEROP + "ApexSystem";

    /** Throws the Apex NullPointerException (de-referencing a null object). */
    public static final AsmMethod THROW_NPE = new AsmMethod(Opcodes.INVOKESTATIC, SYSTEM,
            "throwNullPointerException", "()V");

    /** (label name) -> the value of a custom label (Label.X). */
    public static final AsmMethod GET_LABEL = new AsmMethod(Opcodes.INVOKESTATIC, SYSTEM,
            "getLabel", "(Ljava/lang/String;)Ljava/lang/String;");

    /** (page name) -> the PageReference of a Visualforce page (Page.X). */
    public static final AsmMethod GET_PAGE_REFERENCE = new AsmMethod(Opcodes.INVOKESTATIC, SYSTEM,
            "getPageReference", "(Ljava/lang/String;)Ljava/lang/Object;");

    private SystemEmitMethods() {
    }
}
