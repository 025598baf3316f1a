/*
 * Holds the modifier and annotation types of one declaration as an immutable, insertion-ordered
 * set, beside the annotation nodes and a source location. Groups are made by ModifierGroupBuilder.
 * has and all answer membership, and isTest accepts either the keyword or the annotation form of a
 * test marker. copy hands back a builder prefilled with this group's contents, so a variant can be
 * built without touching this group.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The modifier and annotation types and annotation nodes of a declaration. */
public final class ModifierGroup {
    private final ImmutableSet<ModifierOrAnnotationTypeInfo> modifiers;
    private final ImmutableList<Annotation> annotations;
    private final Location loc;

    ModifierGroup(Set<ModifierOrAnnotationTypeInfo> modifiers, List<Annotation> annotations, Location loc) {
        // Copying into Guava immutable collections keeps the builder's iteration order and cuts
        // the group off from later changes to the builder's collections.
        this.modifiers = ImmutableSet.copyOf(modifiers);
        this.annotations = ImmutableList.copyOf(annotations);
        this.loc = loc;
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    public boolean has(ModifierOrAnnotationTypeInfo modifier) {
        return modifiers.contains(modifier);
    }

    /**
     * With no arguments the empty stream's allMatch gives true, so all() with nothing passed
     * always holds.
     */
    public boolean all(ModifierOrAnnotationTypeInfo... modifiers) {
        return Arrays.stream(modifiers).allMatch(this::has);
    }

    public Set<ModifierOrAnnotationTypeInfo> all() {
        return modifiers;
    }

    public boolean isTest() {
        return has(ModifierTypeInfos.TEST_METHOD) || has(AnnotationTypeInfos.IS_TEST);
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public Location getLoc() {
        return loc;
    }

    /**
     * The same Annotation nodes are carried over as they are, without being resolved again.
     */
    public ModifierGroupBuilder copy() {
        return builder().addModifiers(modifiers.toArray(new ModifierOrAnnotationTypeInfo[0]))
                .addAnnotations(annotations)
                .setLoc(loc);
    }

    @Override
    public String toString() {
        return modifiers.toString();
    }
}
