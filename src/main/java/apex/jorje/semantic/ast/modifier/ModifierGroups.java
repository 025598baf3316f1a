/*
 * Prebuilt groups for built-in members: one with just global and one with global and static. Both
 * have no annotations and sit at Locations.NONE, the builder's default.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/** Shared modifier groups of built-in members. */
public final class ModifierGroups {
    public static final ModifierGroup ONLY_GLOBAL = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL)
            .build();

    public static final ModifierGroup GLOBAL_STATIC = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC)
            .build();

    private ModifierGroups() {}
}
