/*
 * Holds type objects the compiler uses that no source declares: the JVM int, the null literal's
 * type, the enum base class and System.QuickAction, each built already resolved. It also holds two
 * System type names kept as TypeRef syntax.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;

/** Types and type names the compiler uses internally. */
public final class InternalTypeInfos {
    /** The JVM int, for parameters of generated code. */
    public static final ScalarTypeInfo PRIMITIVE_INTEGER = ScalarTypeInfo.builder()
            .setApexBytecodeName("int")
            .setTypeSignature("I")
            .setBasicType(BasicType.INTEGER)
            .buildResolved();
    /** The type of the null literal. */
    public static final ScalarTypeInfo NULL = ScalarTypeInfo.builder()
            .setApexBytecodeName("null")
            .setTypeSignature("Ljava/lang/Object;")
            .setBasicType(BasicType.NULL)
            .buildResolved();
    /** The runtime base class of every enum. */
    public static final StandardTypeInfoImpl ENUM = StandardTypeInfoImpl.builder()
            .setApexName("Enum")
            .setBytecodeName("com/salesforce/api/interop/Enum")
            .setBasicType(BasicType.APEX_OBJECT)
            .buildResolved();
    /**
     * Built only as a resolved type with APEX_OBJECT as its basic type; no methods, fields or
     * parents are set on this builder.
     */
    public static final StandardTypeInfoImpl SYSTEM_QUICK_ACTION = StandardTypeInfoImpl.builder()
            .setApexName("System.QuickAction")
            .setBytecodeName("com/salesforce/api/System/QuickAction")
            .setBasicType(BasicType.APEX_OBJECT)
            .buildResolved();
    public static final TypeRef SYSTEM_SCHEDULABLE = typeRef("System", "Schedulable");
    public static final TypeRef SYSTEM_SCHEDULABLE_CONTEXT = typeRef("System", "SchedulableContext");

    private InternalTypeInfos() {
    }

    /**
     * Turns name parts into a TypeRef: each part becomes an Identifier with no location, followed
     * by an empty type-argument list and 0 as the last argument, so typeRef("System",
     * "Schedulable") names System.Schedulable.
     */
    private static TypeRef typeRef(String... names) {
        return TypeRef._TypeRef(Arrays.stream(names)
                .map(name -> Identifier.create(Locations.NONE, name))
                .collect(ImmutableList.toImmutableList()), ImmutableList.of(), 0);
    }
}
