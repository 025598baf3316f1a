package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/** A method or constructor signature and its JVM method. */
public interface MethodInfo extends Member {
    TypeInfo getReturnType();

    List<Parameter> getParameters();

    /**
     * In the same order as getParameters.
     */
    List<TypeInfo> getParameterTypes();

    Generated getGenerated();

    /** The name as declared; constructors are named after their type. */
    String getCanonicalName();

    Location getLoc();

    /**
     * A constructor still has the METHOD member type.
     */
    boolean isConstructor();

    /**
     * The JVM descriptor built from the return and parameter types.
     */
    String getDescriptor();

    /**
     * Opcode, owner, name and descriptor used to emit a call.
     */
    AsmMethod getAsmMethod();

    /** Extra call checks; null for none. */
    default BuiltInMethodValidator getValidator() {
        return null;
    }
}
