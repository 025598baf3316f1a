package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.*;

/**
 * Collects modifiers and annotations into a ModifierGroup; reusable, each build takes a snapshot.
 */
public class ModifierGroupBuilder {
    private final Set<ModifierOrAnnotationTypeInfo> modifiers = new LinkedHashSet<>();
    private final List<Annotation> annotations = new ArrayList<>();
    private Location loc = Locations.NONE;

    ModifierGroupBuilder() {}

    public ModifierGroupBuilder addModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        Collections.addAll(this.modifiers, modifiers);
        return this;
    }

    ModifierGroupBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    /**
     * Adds the modifiers written in source. Each annotation becomes an Annotation node resolved for
     * the version; its type joins the group only when it is known. The group starts at the first
     * modifier unless a location is set.
     */
    public ModifierGroupBuilder addModifiers(List<Modifier> modifiers, Version version) {
        for (Modifier modifier : modifiers) {
            if (loc == Locations.NONE) {
                loc = modifier.getLoc();
            }
            ModifierOrAnnotationTypeInfo type = modifier.match(new Modifier.MatchBlock<ModifierOrAnnotationTypeInfo>() {
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.PublicModifier x) { return PUBLIC; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.PrivateModifier x) { return PRIVATE; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.ProtectedModifier x) { return PROTECTED; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.GlobalModifier x) { return GLOBAL; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.AbstractModifier x) { return ABSTRACT; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.FinalModifier x) { return FINAL; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.StaticModifier x) { return STATIC; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.VirtualModifier x) { return VIRTUAL; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.OverrideModifier x) { return OVERRIDE; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.TransientModifier x) { return TRANSIENT; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.TestMethodModifier x) { return TEST_METHOD; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.WebServiceModifier x) { return WEB_SERVICE; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.WithSharingModifier x) { return WITH_SHARING; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.WithoutSharingModifier x) { return WITHOUT_SHARING; }
                @Override public ModifierOrAnnotationTypeInfo _case(Modifier.InheritedSharingModifier x) { return INHERITED_SHARING; }
                @Override
                public ModifierOrAnnotationTypeInfo _case(Modifier.Annotation x) {
                    Annotation annotation = new Annotation(x);
                    annotation.resolve(version);
                    annotations.add(annotation);
                    return annotation.getType().isResolved() ? annotation.getType() : null;
                }
            });
            if (type != null) {
                this.modifiers.add(type);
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
