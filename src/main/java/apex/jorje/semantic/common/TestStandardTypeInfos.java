/*
 * Defines the built-in types a test symbol provider serves. Core types reuse the shared TypeInfos
 * and VersionedTypeInfos constants, and system exceptions come from VersionedTypeInfos.exception
 * under the System namespace. The other System and Schema types are built by type with a short
 * method list or none. A constant may name another in its method list, as SCHEDULABLE names
 * SCHEDULABLE_CONTEXT, so the referenced one must be declared first.
 */
package apex.jorje.semantic.common;

import apex.common.base.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.BuiltInMethods;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;

import java.util.function.UnaryOperator;

/** The built-in types TestSymbolProvider serves, with only commonly called members. */
public final class TestStandardTypeInfos {
    /**
     * These are the same references as the shared constants, so identity comparisons against
     * TypeInfos still match.
     */
    public static final TypeInfo OBJECT = TypeInfos.OBJECT;
    public static final TypeInfo STRING = TypeInfos.STRING;
    public static final TypeInfo INTEGER = TypeInfos.INTEGER;
    public static final TypeInfo LONG = TypeInfos.LONG;
    public static final TypeInfo DOUBLE = TypeInfos.DOUBLE;
    public static final TypeInfo DECIMAL = TypeInfos.DECIMAL;
    public static final TypeInfo BOOLEAN = TypeInfos.BOOLEAN;
    public static final TypeInfo ID = TypeInfos.ID;
    public static final TypeInfo DATE = TypeInfos.DATE;
    public static final TypeInfo DATE_TIME = TypeInfos.DATE_TIME;
    public static final TypeInfo TIME = TypeInfos.TIME;
    public static final TypeInfo BLOB = TypeInfos.BLOB;
    public static final TypeInfo SOBJECT = TypeInfos.SOBJECT;
    public static final TypeInfo LIST = TypeInfos.LIST;
    public static final TypeInfo SET = TypeInfos.SET;
    public static final TypeInfo MAP = TypeInfos.MAP;
    public static final TypeInfo EXCEPTION = TypeInfos.EXCEPTION;
    public static final TypeInfo LIST_EXCEPTION = VersionedTypeInfos.LIST_EXCEPTION;
    /**
     * Each exception constant lives in the System namespace, so this one has the full name
     * System.DmlException and the short name DmlException.
     */
    public static final TypeInfo DML_EXCEPTION = exception("DmlException");
    public static final TypeInfo MATH_EXCEPTION = exception("MathException");
    public static final TypeInfo NULL_POINTER_EXCEPTION = exception("NullPointerException");
    public static final TypeInfo QUERY_EXCEPTION = exception("QueryException");
    public static final TypeInfo TYPE_EXCEPTION = exception("TypeException");
    public static final TypeInfo LIMIT_EXCEPTION = exception("LimitException");
    /**
     * Declared before SCHEDULABLE because its execute method takes this type as its parameter.
     */
    public static final TypeInfo SCHEDULABLE_CONTEXT = type("System", "SchedulableContext", UnitType.INTERFACE,
            methods -> methods.add(TypeInfos.ID, "getTriggerId"));
    public static final TypeInfo SCHEDULABLE = type("System", "Schedulable", UnitType.INTERFACE,
            methods -> methods.add(TypeInfos.VOID, "execute", SCHEDULABLE_CONTEXT));
    /**
     * Only debug and assertEquals are declared on System, both static and void.
     */
    public static final TypeInfo SYSTEM = type("System", "System", UnitType.CLASS,
            methods -> methods.addStatic(TypeInfos.VOID, "debug", TypeInfos.OBJECT)
                    .addStatic(TypeInfos.VOID, "assertEquals", TypeInfos.OBJECT, TypeInfos.OBJECT));
    /**
     * The identity operator leaves these types with an empty method list.
     */
    public static final TypeInfo TYPE = type("System", "Type", UnitType.CLASS, methods -> methods);
    public static final TypeInfo PAGE_REFERENCE = type("System", "PageReference", UnitType.CLASS, methods -> methods);
    public static final TypeInfo QUICK_ACTION = InternalTypeInfos.SYSTEM_QUICK_ACTION;
    public static final TypeInfo SOBJECT_FIELD = type("Schema", "SObjectField", UnitType.CLASS, methods -> methods);
    public static final TypeInfo ROW_CAUSE = type("Schema", "RowCause", UnitType.CLASS, methods -> methods);

    /**
     * Private so the class serves only as a holder of constants.
     */
    private TestStandardTypeInfos() {
    }

    /**
     * For example, exception("MathException") passes "System.MathException" and "MathException".
     */
    private static TypeInfo exception(String name) {
        return VersionedTypeInfos.exception("System." + name, name);
    }

    private static TypeInfo type(String namespace, String name, UnitType unitType,
            UnaryOperator<BuiltInMethods> methods) {
        // For namespace System and name Type this gives the Apex name System.Type, the bytecode
        // name com/salesforce/api/System/Type and the parsed System namespace. The method list
        // comes from applying the operator to BuiltInMethods.of for the type being built, wrapped
        // in Initializers.memoize.
        return StandardTypeInfoImpl.builder()
                .setApexName(namespace + "." + name)
                .setBytecodeName("com/salesforce/api/" + namespace + "/" + name)
                .setNamespace(Namespaces.parse(namespace))
                .setBasicType(BasicType.APEX_OBJECT)
                .setUnitType(unitType)
                .setMethods(Initializers.memoize(type -> methods.apply(BuiltInMethods.of(type)).build()))
                .buildResolved();
    }
}
