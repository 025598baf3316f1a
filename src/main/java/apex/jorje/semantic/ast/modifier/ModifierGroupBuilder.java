/*
 * Collects modifier and annotation types, annotation nodes and a location, then freezes them into
 * a ModifierGroup. Types can be added directly or derived from parser modifiers. Annotations are
 * wrapped, resolved against a version and kept as nodes, while keywords are mapped by their parser
 * class to a modifier type. The builder stays usable after build, so later additions only reach
 * groups built afterwards.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.Version;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.*;

/** Builds ModifierGroups; reusable, each build takes a snapshot. */
public class ModifierGroupBuilder {
    // Built on first use: building the modifier types themselves builds groups.
    private static final Supplier<Map<Class<?>, ModifierTypeInfo>> KEYWORDS = Suppliers.memoize(() -> ImmutableMap
            .<Class<?>, ModifierTypeInfo>builder()
            .put(Modifier.PublicModifier.class, PUBLIC)
            .put(Modifier.PrivateModifier.class, PRIVATE)
            .put(Modifier.ProtectedModifier.class, PROTECTED)
            .put(Modifier.GlobalModifier.class, GLOBAL)
            .put(Modifier.AbstractModifier.class, ABSTRACT)
            .put(Modifier.FinalModifier.class, FINAL)
            .put(Modifier.StaticModifier.class, STATIC)
            .put(Modifier.VirtualModifier.class, VIRTUAL)
            .put(Modifier.OverrideModifier.class, OVERRIDE)
            .put(Modifier.TransientModifier.class, TRANSIENT)
            .put(Modifier.TestMethodModifier.class, TEST_METHOD)
            .put(Modifier.WebServiceModifier.class, WEB_SERVICE)
            .put(Modifier.WithSharingModifier.class, WITH_SHARING)
            .put(Modifier.WithoutSharingModifier.class, WITHOUT_SHARING)
            .put(Modifier.InheritedSharingModifier.class, INHERITED_SHARING)
            .build());

    /**
     * Insertion-ordered and duplicate-free: adding STATIC twice keeps one entry, in the place
     * where it was first added.
     */
    private final Set<ModifierOrAnnotationTypeInfo> modifiers = new LinkedHashSet<>();
    private final List<Annotation> annotations = new ArrayList<>();
    /**
     * NONE marks that no location is set yet. addModifiers(List, Version) replaces it with the
     * first modifier's location, so a location set earlier with setLoc wins over the parsed one.
     */
    private Location loc = Locations.NONE;

    ModifierGroupBuilder() {}

    public ModifierGroupBuilder addModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        Collections.addAll(this.modifiers, modifiers);
        return this;
    }

    /**
     * Adds annotation nodes that are already built, without resolving them again; copy uses this
     * to carry a group's annotations over.
     */
    ModifierGroupBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    /** Leaves out unknown annotations; located at the first modifier unless set. */
    public ModifierGroupBuilder addModifiers(List<Modifier> modifiers, Version version) {
        for (Modifier modifier : modifiers) {
            if (loc == Locations.NONE) {
                loc = modifier.getLoc();
            }
            if (modifier instanceof Modifier.Annotation) {
                Annotation annotation = new Annotation((Modifier.Annotation) modifier);
                annotation.resolve(version);
                annotations.add(annotation);
                // Every annotation node is kept, but only a resolved annotation type joins the
                // type set, so the rule groups of unresolved annotations never run.
                if (annotation.getType().isResolved()) {
                    this.modifiers.add(annotation.getType());
                }
            } else {
                // A keyword is looked up by its exact parser class in the lazily built map.
                this.modifiers.add(KEYWORDS.get().get(modifier.getClass()));
            }
        }
        return this;
    }

    public ModifierGroupBuilder setLoc(Location loc) {
        this.loc = loc;
        return this;
    }

    public ModifierGroup build() {
        return new ModifierGroup(modifiers, ImmutableList.copyOf(annotations), loc);
    }
}
