/*
 * Keeps two process-wide concurrent maps of types keyed by lower-case dotted name: one for
 * built-in types and one for user-defined types. Lookups prefer the user-defined entry.
 * invalidateAll clears only user-defined types.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The compiled types of this run by {@link #keyOf}; edits invalidate user types. */
public final class TypeInfoCache {
    private static final Map<String, TypeInfo> BUILT_IN = new ConcurrentHashMap<>();
    private static final Map<String, TypeInfo> USER_DEFINED = new ConcurrentHashMap<>();

    private TypeInfoCache() {
    }

    /** E.g. {@code ns.outer.inner}. */
    public static String keyOf(TypeInfo type) {
        // Example: bytecode name Ns/Outer$Inner gives ns.outer.inner, so nested and namespaced
        // names share one form.
        return type.getBytecodeName().toLowerCase().replace('/', '.').replace('$', '.');
    }

    public static void addBuiltInTypeInfo(TypeInfo type) {
        BUILT_IN.put(keyOf(type), type);
    }

    public static void addUserDefinedTypeInfo(TypeInfo type) {
        USER_DEFINED.put(keyOf(type), type);
    }

    public static TypeInfo getTypeInfo(String lowerCaseApexName) {
        TypeInfo type = USER_DEFINED.get(lowerCaseApexName);
        // A user-defined type with the same key shadows the built-in one.
        return type != null ? type : BUILT_IN.get(lowerCaseApexName);
    }

    public static void invalidate(String lowerCaseApexName) {
        // Removes the key from both maps, unlike invalidateAll.
        USER_DEFINED.remove(lowerCaseApexName);
        BUILT_IN.remove(lowerCaseApexName);
    }

    public static void invalidateAll() {
        // Built-in types are kept.
        USER_DEFINED.clear();
    }

    public static Map<String, TypeInfo> getUserDefinedTypes() {
        // Returns the live map, not a copy, so changes to it show through.
        return USER_DEFINED;
    }

    public static Map<String, TypeInfo> getBuiltInTypes() {
        return BUILT_IN;
    }
}
