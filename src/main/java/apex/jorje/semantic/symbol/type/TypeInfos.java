/*
 * Defines the built-in types as shared constants, built once when the class initializes. Scalars
 * start from builder, which sets the Apex name, the bytecode name and the basic type. scalar then
 * adds the member list from fieldMethods, while STRING and SOBJECT build their own lists. Each
 * member list is given as a function of the type being built, so a type's own methods can name it
 * before its constant is assigned. List, Set and Map come from GenericTypeInfoFactory, and
 * EXCEPTION is a standard type with its own methods.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;

/** The built-in types every compilation knows. */
public final class TypeInfos {
    /**
     * VOID uses one name, void, for both its Apex and bytecode names, and its descriptor is V
     * rather than an object descriptor.
     */
    public static final ScalarTypeInfo VOID = ScalarTypeInfo.builder()
            .setApexBytecodeName("void")
            .setTypeSignature("V")
            .setBasicType(BasicType.VOID)
            .buildResolved();
    public static final ScalarTypeInfo OBJECT = builder("Object", "java/lang/Object", BasicType.OBJECT).buildResolved();
    /**
     * String starts from fieldMethods, so it keeps addError, and then adds instance methods plus
     * the static valueOf and isBlank; the lambda's type parameter is String itself. The lambda
     * also reads INTEGER and BOOLEAN, which are assigned further down, so these members come out
     * right only if it runs after this class finishes initializing.
     */
    public static final ScalarTypeInfo STRING = builder("String", "java/lang/String", BasicType.STRING)
            .setMethods(Initializers.memoize(type -> fieldMethods(type)
                    .add(TypeInfos.INTEGER, "length")
                    .add(type, "toUpperCase")
                    .add(type, "toLowerCase")
                    .add(type, "trim")
                    .add(type, "substring", TypeInfos.INTEGER)
                    .add(type, "substring", TypeInfos.INTEGER, TypeInfos.INTEGER)
                    .add(TypeInfos.BOOLEAN, "contains", type)
                    .add(TypeInfos.BOOLEAN, "startsWith", type)
                    .add(TypeInfos.BOOLEAN, "endsWith", type)
                    .add(GenericTypeInfoFactory.createList(type), "split", type)
                    .addStatic(type, "valueOf", TypeInfos.OBJECT)
                    .addStatic(TypeInfos.BOOLEAN, "isBlank", type)
                    .build()))
            .buildResolved();
    /**
     * These scalars get only the addError member from fieldMethods. Decimal's bytecode name is
     * java/math/BigDecimal, so it differs from its Apex name.
     */
    public static final ScalarTypeInfo INTEGER = scalar("Integer", "java/lang/Integer", BasicType.INTEGER);
    public static final ScalarTypeInfo LONG = scalar("Long", "java/lang/Long", BasicType.LONG);
    public static final ScalarTypeInfo DOUBLE = scalar("Double", "java/lang/Double", BasicType.DOUBLE);
    public static final ScalarTypeInfo DECIMAL = scalar("Decimal", "java/math/BigDecimal", BasicType.DECIMAL);
    public static final ScalarTypeInfo CURRENCY = scalar("Currency", "com/salesforce/api/Currency", BasicType.CURRENCY);
    public static final ScalarTypeInfo BOOLEAN = scalar("Boolean", "java/lang/Boolean", BasicType.BOOLEAN);
    public static final ScalarTypeInfo ID = scalar("Id", "com/salesforce/api/Id", BasicType.ID);
    public static final ScalarTypeInfo DATE = scalar("Date", "com/salesforce/api/Date", BasicType.DATE);
    public static final ScalarTypeInfo DATE_TIME = scalar("Datetime", "com/salesforce/api/Datetime", BasicType.DATE_TIME);
    public static final ScalarTypeInfo TIME = scalar("Time", "com/salesforce/api/Time", BasicType.TIME);
    public static final ScalarTypeInfo BLOB = scalar("Blob", "com/salesforce/api/Blob", BasicType.BLOB);
    /**
     * SObject adds addError directly, without the validator and the ONLY_GLOBAL modifiers that
     * field scalars carry.
     */
    public static final ScalarTypeInfo SOBJECT = builder("SObject", "com/salesforce/api/SObject", BasicType.SOBJECT)
            .setMethods(Initializers.memoize(type -> BuiltInMethods.of(type)
                    .add(TypeInfos.VOID, "addError", TypeInfos.STRING)
                    .build()))
            .buildResolved();
    /**
     * List, Set and Map are each built by GenericTypeInfoFactory from a basic type, an Apex name
     * and the factory's matching constant.
     */
    public static final GenericTypeInfo LIST =
            GenericTypeInfoFactory.create(BasicType.LIST, "List", GenericTypeInfoFactory.LIST);
    public static final GenericTypeInfo SET =
            GenericTypeInfoFactory.create(BasicType.SET, "Set", GenericTypeInfoFactory.SET);
    public static final GenericTypeInfo MAP =
            GenericTypeInfoFactory.create(BasicType.MAP, "Map", GenericTypeInfoFactory.MAP);
    /**
     * Exception is global and virtual, so code in any namespace may name it, and Visibility passes
     * it on GLOBAL alone.
     */
    public static final StandardTypeInfoImpl EXCEPTION = StandardTypeInfoImpl.builder()
            .setApexName("Exception")
            .setBytecodeName("com/salesforce/api/exception/Exception")
            .setBasicType(BasicType.APEX_OBJECT)
            .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.VIRTUAL).build())
            .setMethods(Initializers.memoize(type -> BuiltInMethods.of(type)
                    .add(TypeInfos.STRING, "getMessage")
                    .add(TypeInfos.STRING, "getTypeName")
                    .add(TypeInfos.INTEGER, "getLineNumber")
                    .build()))
            .buildResolved();

    private TypeInfos() {
    }

    /**
     * Sets only the names and the basic type; callers add methods and then call buildResolved.
     */
    private static ScalarTypeInfo.Builder builder(String apexName, String bytecodeName, BasicType basicType) {
        return ScalarTypeInfo.builder().setApexName(apexName).setBytecodeName(bytecodeName).setBasicType(basicType);
    }

    /** A scalar an SObject field may hold: its values have addError, valid on fields only. */
    private static ScalarTypeInfo scalar(String apexName, String bytecodeName, BasicType basicType) {
        return builder(apexName, bytecodeName, basicType)
                .setMethods(Initializers.memoize(type -> fieldMethods(type).build()))
                .buildResolved();
    }

    /**
     * Starts a member list for type with one addError(String) returning void, checked by
     * AddErrorValidator and marked ONLY_GLOBAL; callers may add more members before build.
     */
    private static BuiltInMethods fieldMethods(TypeInfo type) {
        return BuiltInMethods.of(type)
                .add(AddErrorValidator.get(), ModifierGroups.ONLY_GLOBAL, VOID, "addError", STRING);
    }
}
