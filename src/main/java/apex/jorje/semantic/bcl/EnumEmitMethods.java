package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Opcodes;

/** Calls on Apex enum constants; every enum class extends {@link #BASE_CLASS}. */
public final class EnumEmitMethods {
    /**
     * Internal name of the enum base class; it owns the super constructor, ordinal and valueOf.
     */
    public static final String BASE_CLASS = InternalTypeInfos.ENUM.getBytecodeName();

    /** (this, name, ordinal) -> void: the base class constructor. */
    public static final AsmMethod CONSTRUCTOR =
            new AsmMethod(Opcodes.INVOKESPECIAL, BASE_CLASS, "<init>", "(Ljava/lang/String;I)V");

    public static final AsmMethod ORDINAL = new AsmMethod(Opcodes.INVOKEVIRTUAL, BASE_CLASS, "ordinal", "()I");

    private EnumEmitMethods() {
    }

    /** (new instance, name, ordinal) -> void: the enum's own constructor. */
    public static AsmMethod constructor(TypeInfo enumType) {
        // Same (String, int) signature as the base constructor, but owned by the enum's own erased
        // class.
        return new AsmMethod(Opcodes.INVOKESPECIAL, TypeEraser.eraseBytecodeName(enumType), "<init>",
                "(Ljava/lang/String;I)V");
    }

    /** (enum class, name) -> the constant of that name, typed as the base class. */
    public static AsmMethod valueOf(TypeInfo enumType) {
        return new AsmMethod(Opcodes.INVOKESTATIC, BASE_CLASS, "valueOf",
                "(Ljava/lang/Class;Ljava/lang/String;)L" + BASE_CLASS + ";");
    }
}
