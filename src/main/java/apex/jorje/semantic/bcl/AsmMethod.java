/*
 * Describes one bytecode call as opcode, owner internal name, method name and JVM descriptor, and
 * builds descriptors from semantic types. methodDescriptor wraps each parameter's typeDescriptor
 * in parentheses and appends the return type's.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import java.util.List;

/** A JVM method call. */
public record AsmMethod(int opcode, String owner, String name, String descriptor) {
    /** The host runtime's package (not part of this project). */
    public static final String INTEROP = "com/salesforce/api/interop/";

    public int getOpcode() {
        return opcode;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }

    /** V for void, the primitive letter for internal primitives, otherwise the erased class. */
    public static String typeDescriptor(TypeInfo type) {
        if (type.getBasicType() == BasicType.VOID) {
            return "V";
        }
        String signature = type.getTypeSignature();
        // A one-character signature is used as a primitive letter; anything longer becomes L plus
        // the erased internal name plus a semicolon.
        return signature.length() == 1 ? signature : "L" + TypeEraser.eraseBytecodeName(type) + ";";
    }

    public static String methodDescriptor(TypeInfo returnType, List<TypeInfo> parameterTypes) {
        StringBuilder descriptor = new StringBuilder("(");
        for (TypeInfo parameterType : parameterTypes) {
            descriptor.append(typeDescriptor(parameterType));
        }
        return descriptor.append(')').append(typeDescriptor(returnType)).toString();
    }
}
