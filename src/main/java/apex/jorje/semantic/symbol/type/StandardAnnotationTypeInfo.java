/*
 * Describes a standard annotation type: its named properties, a lazily computed rule group, and
 * whether it is visible in bytecode. The package-private builder collects these values. Its build
 * fills in the bytecode name from the Apex name when none is given, marks the type as basic type
 * and unit type ANNOTATION, and applies the resolved defaults before constructing. Visitors reach
 * the instance through either accept overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MoreMaps;

import java.util.Map;

public class StandardAnnotationTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final Map<String, AnnotationProperty> properties;
    private final Supplier<AnnotationRuleGroup> ruleGroup;
    /**
     * Defaults to true in the builder; only setNotBytecodeVisible clears it.
     */
    private final boolean bytecodeVisible;

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
        this.properties = builder.properties;
        this.ruleGroup = builder.ruleGroup;
        this.bytecodeVisible = builder.bytecodeVisible;
    }

    public static StandardAnnotationTypeInfo.Builder builder() {
        return new StandardAnnotationTypeInfo.Builder();
    }

    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return this.properties;
    }

    @Override
    public AnnotationRuleGroup getRuleGroup() {
        return ruleGroup.get();
    }

    @Override
    public boolean isBytecodeVisible() {
        return this.bytecodeVisible;
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    static class Builder extends AbstractTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {

        private Map<String, AnnotationProperty> properties;
        private Supplier<AnnotationRuleGroup> ruleGroup;
        private boolean bytecodeVisible;

        private Builder() {
            // With no setProperties call, the annotation has an empty immutable property map.
            this.properties = ImmutableMap.of();
            this.bytecodeVisible = true;
        }

        public StandardAnnotationTypeInfo build() {
            // Guava firstNonNull keeps an explicit bytecode name and otherwise uses the Apex name;
            // it throws if both are null.
            setBytecodeName(MoreObjects.firstNonNull(getBytecodeName(), getApexName()));
            setBasicType(BasicType.ANNOTATION);
            setUnitType(UnitType.ANNOTATION);

            setResolvedDefaults();
            return new StandardAnnotationTypeInfo(this);
        }

        StandardAnnotationTypeInfo.Builder setProperties(AnnotationProperty... properties) {
            // The map is case-insensitive, so lookups for "Value" and "value" reach the same
            // property. If two properties differ only in case, the later one replaces the earlier.
            Map<String, AnnotationProperty> byName = MoreMaps.newCaseInsensitiveMap();
            for (AnnotationProperty property : properties) {
                byName.put(property.getName(), property);
            }
            // Takes an immutable snapshot, so the built type's properties cannot change
            // afterwards.
            this.properties = MoreMaps.toImmutableMap(byName);
            return this;
        }

        StandardAnnotationTypeInfo.Builder setRuleGroup(Supplier<AnnotationRuleGroup> ruleGroup) {
            // Guava memoize computes the rule group once, on the first getRuleGroup call, and
            // caches it.
            this.ruleGroup = Suppliers.memoize(ruleGroup);
            return this;
        }

        StandardAnnotationTypeInfo.Builder setRuleGroup(AnnotationRuleGroup ruleGroup) {
            return setRuleGroup(Suppliers.ofInstance(ruleGroup));
        }

        StandardAnnotationTypeInfo.Builder setNotBytecodeVisible() {
            this.bytecodeVisible = false;
            return this;
        }
    }
}
