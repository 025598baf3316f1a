/*
 * Classifies types as List, Set or Map by basic type and reads their type arguments by position,
 * using Object when an argument is absent.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.List;

/** List, Set and Map helpers; raw collections hold Object. */
public final class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    public static boolean isList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST;
    }

    public static boolean isCollection(TypeInfo type) {
        return isList(type) || type.getBasicType() == BasicType.SET || type.getBasicType() == BasicType.MAP;
    }

    public static TypeInfo getElementType(TypeInfo type) {
        return argument(type, 0);
    }

    /**
     * The map key and the list or set element both sit at index 0.
     */
    public static TypeInfo getKeyType(TypeInfo type) {
        return argument(type, 0);
    }

    /**
     * Reads the second argument; for example, Map<String, Integer> gives Integer, and a raw Map
     * gives Object.
     */
    public static TypeInfo getValueType(TypeInfo type) {
        return argument(type, 1);
    }

    private static TypeInfo argument(TypeInfo type, int index) {
        List<TypeInfo> arguments = type.getTypeArguments();
        return index < arguments.size() ? arguments.get(index) : TypeInfos.OBJECT;
    }
}
