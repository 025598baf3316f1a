/*
 * Builds two immutable tables from built-in type constants when this class initializes. One is
 * keyed by Apex name over a fixed list of scalar types. The other is keyed by bytecode name and
 * covers every public static constant of a holder class that has the wanted type. Lookups in both
 * tables ignore case.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.MoreMaps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Lookup tables over the built-in type constants. */
public final class TypeInfoTables {
    /** The scalars (and Object, SObject) by case-insensitive Apex name. */
    public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME = MoreMaps.toImmutableCaseInsensitiveMap(
            Maps.uniqueIndex(ImmutableList.of(TypeInfos.BLOB, TypeInfos.BOOLEAN, TypeInfos.CURRENCY, TypeInfos.DATE,
                    TypeInfos.DATE_TIME, TypeInfos.DECIMAL, TypeInfos.DOUBLE, TypeInfos.ID, TypeInfos.INTEGER,
                    TypeInfos.LONG, TypeInfos.STRING, TypeInfos.TIME, TypeInfos.OBJECT, TypeInfos.SOBJECT),
                    TypeInfo::getApexName));
    /**
     * Keys are lower-cased bytecode names, and the case-insensitive copy still matches them in any
     * case.
     */
    public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES =
            MoreMaps.toImmutableCaseInsensitiveMap(bytecodeNameMap(AnnotationTypeInfos.class,
                    ModifierOrAnnotationTypeInfo.class));

    private TypeInfoTables() {
    }

    /** holder's constants of the type, by lower-case bytecode name. */
    public static <T extends TypeInfo> Map<String, T> bytecodeNameMap(Class<?> holder, Class<T> type) {
        Map<String, T> map = new LinkedHashMap<>();
        // getFields returns public fields, inherited ones included.
        for (Field field : holder.getFields()) {
            // Instance fields are skipped because get(null) works only on a static field.
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    Object value = field.get(null);
                    if (type.isInstance(value)) {
                        T typeInfo = type.cast(value);
                        // A later constant whose lower-cased name matches an earlier one replaces
                        // it.
                        map.put(typeInfo.getBytecodeName().toLowerCase(Locale.ROOT), typeInfo);
                    }
                } catch (IllegalAccessException e) {
                    // Fields from getFields are public, so this is not expected, and it is
                    // rethrown unchecked so the static initializers calling this need no handler.
                    throw new IllegalStateException(e);
                }
            }
        }
        return ImmutableMap.copyOf(map);
    }
}
