/*
 * Builds List, Set and Map types from their type arguments, along with their built-in method
 * tables. create composes the Apex and bytecode names from the arguments and defers the method
 * table to methods, which needs the finished type. erase maps a method of any typed collection to
 * the same-named method on the Object-argument version of that collection kind. No cache is kept,
 * so each call returns a new type object.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializers;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;

import com.google.common.collect.ImmutableList;

import java.util.stream.Collectors;

/** Makes List, Set and Map types. */
public final class GenericTypeInfoFactory {
    /**
     * Base bytecode names: create appends type arguments to them, but the type signature uses them
     * bare.
     */
    static final String LIST = "com/salesforce/api/interop/List";
    static final String SET = "com/salesforce/api/interop/Set";
    static final String MAP = "com/salesforce/api/interop/Map";

    private GenericTypeInfoFactory() {
    }

    public static GenericTypeInfo createList(TypeInfo elementType) {
        return create(BasicType.LIST, "List", LIST, elementType);
    }

    /**
     * A query result gets an ordinary List type of its element; nothing here tells the two apart.
     */
    public static GenericTypeInfo createQueryResultList(TypeInfo elementType) {
        return createList(elementType);
    }

    public static GenericTypeInfo createSet(TypeInfo elementType) {
        return create(BasicType.SET, "Set", SET, elementType);
    }

    public static GenericTypeInfo createMap(TypeInfo keyType, TypeInfo valueType) {
        return create(BasicType.MAP, "Map", MAP, keyType, valueType);
    }

    /** With no arguments this is the raw type (TypeInfos.LIST ...). */
    static GenericTypeInfo create(BasicType basicType, String apexName, String bytecodeName, TypeInfo... arguments) {
        // Example: arguments with Apex names String and Integer give the Apex name Map<String,
        // Integer>, joined with comma and space, and a bytecode name joined with a bare comma;
        // with no arguments only the base name is used.
        ImmutableList<TypeInfo> args = ImmutableList.copyOf(arguments);
        boolean raw = args.isEmpty();
        // The type signature holds just the base name, so List<String> and List<Integer> share one
        // signature. Methods go through Initializers.memoize because methods needs the built type
        // itself as the defining type.
        return GenericTypeInfo.builder()
                .setApexName(raw ? apexName : apexName + args.stream().map(TypeInfo::getApexName)
                        .collect(Collectors.joining(", ", "<", ">")))
                .setBytecodeName(raw ? bytecodeName : bytecodeName + args.stream().map(TypeInfo::getBytecodeName)
                        .collect(Collectors.joining(",", "<", ">")))
                .setTypeSignature("L" + bytecodeName + ";")
                .setBasicType(basicType)
                .setTypeArguments(args)
                .setMethods(Initializers.memoize(GenericTypeInfoFactory::methods))
                .buildResolved();
    }

    /** The method as the Object-typed collection has it: one form whatever the type arguments. */
    public static MethodInfo erase(MethodInfo method) {
        TypeInfo type = method.getDefiningType();
        TypeInfo o = TypeInfos.OBJECT;
        // Methods of argument-free types come back unchanged. Otherwise a List<Object>, a
        // Set<Object> or, for any other kind, a Map<Object, Object> is built and the first method
        // under the same name is taken; each name is added once per kind in methods, so that is
        // the only match.
        return type.getTypeArguments().isEmpty() ? method : (type.getBasicType() == BasicType.LIST ? createList(o)
                : type.getBasicType() == BasicType.SET ? createSet(o) : createMap(o, o)).methods().get(method.getName()).get(0);
    }

    /** Raw collections have no methods. */
    private static MethodTable methods(TypeInfo type) {
        if (type.getTypeArguments().isEmpty()) {
            return StandardMethodTable.EMPTY;
        }
        // The first argument is the element type for List and Set and the key type for Map.
        TypeInfo first = type.getTypeArguments().get(0);
        BuiltInMethods methods = BuiltInMethods.of(type)
                .add(TypeInfos.INTEGER, "size")
                .add(TypeInfos.BOOLEAN, "isEmpty")
                .add(TypeInfos.VOID, "clear");
        switch (type.getBasicType()) {
            case LIST:
                return methods.add(TypeInfos.VOID, "add", first)
                        .add(first, "get", TypeInfos.INTEGER)
                        .add(TypeInfos.VOID, "set", TypeInfos.INTEGER, first)
                        .add(first, "remove", TypeInfos.INTEGER)
                        .add(TypeInfos.BOOLEAN, "contains", first)
                        .build();
            case SET:
                return methods.add(TypeInfos.BOOLEAN, "add", first)
                        .add(TypeInfos.BOOLEAN, "remove", first)
                        .add(TypeInfos.BOOLEAN, "contains", first)
                        .build();
            default:
                // Reached for MAP; the type needs a second argument, the value type, which
                // createMap always supplies.
                TypeInfo value = type.getTypeArguments().get(1);
                // keySet and values build new Set and List types over the key and the value.
                return methods.add(value, "put", first, value)
                        .add(value, "get", first)
                        .add(value, "remove", first)
                        .add(TypeInfos.BOOLEAN, "containsKey", first)
                        .add(createSet(first), "keySet")
                        .add(createList(value), "values")
                        .build();
        }
    }
}
