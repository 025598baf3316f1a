/*
 * Describes a modifier keyword as a type in the annotation unit, carrying an opcode, a
 * bytecode-visibility flag and a lazily computed rule group. The nested builder collects those
 * three values. Its build fixes the rest of the type: basic type MODIFIER, unit type ANNOTATION,
 * empty parents, fields, methods and namespace, and an Apex name copied from the bytecode name.
 * Callers reach the instance through either visitor overload of accept.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ModifierTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final boolean isBytecodeVisible;
    private final int opcode;
    /**
     * Holds the memoized supplier that the builder produces, so getRuleGroup depends on a rule
     * group having been set before build.
     */
    private final Supplier<AnnotationRuleGroup> ruleGroup;

    private ModifierTypeInfo(ModifierTypeInfo.Builder builder) {
        super(builder);
        opcode = builder.opcode;
        isBytecodeVisible = builder.isBytecodeVisible;
        ruleGroup = builder.ruleGroup;
    }

    public static ModifierTypeInfo.Builder builder() {
        return new ModifierTypeInfo.Builder();
    }

    public int getOpcode() {
        return this.opcode;
    }

    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        // A modifier has no named properties, so every call returns an empty immutable map.
        return ImmutableMap.of();
    }

    @Override
    public AnnotationRuleGroup getRuleGroup() {
        return ruleGroup.get();
    }

    @Override
    public boolean isBytecodeVisible() {
        return isBytecodeVisible;
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public ModifierGroup getModifiers() {
        // build stores an empty ModifierGroup, but this type does not expose it: any call throws.
        throw new UnsupportedOperationException();
    }

    public String toString() {
        // Prints the bytecode name, which after build is also the Apex name.
        return this.getBytecodeName();
    }

    public static class Builder extends AbstractTypeInfo.Builder<ModifierTypeInfo.Builder, ModifierTypeInfo> {
        private int opcode;
        private boolean isBytecodeVisible;
        private Supplier<AnnotationRuleGroup> ruleGroup;

        /**
         * Defaults are opcode 0 and not visible in bytecode, unless the setters change them.
         */
        private Builder() {
            this.opcode = 0;
            this.isBytecodeVisible = false;
        }

        public ModifierTypeInfo build() {
            // The Apex name is always overwritten with the bytecode name, so the bytecode name
            // must be set on the builder before build.
            setApexName(getBytecodeName());
            setBasicType(BasicType.MODIFIER);
            setUnitType(UnitType.ANNOTATION);
            setParents(StandardParentTable.EMPTY);
            setFields(FieldTable.EMPTY);
            setMethods(StandardMethodTable.EMPTY);
            setNamespace(Namespaces.EMPTY);
            setModifiers(ModifierGroup.builder().build());
            return new ModifierTypeInfo(this);
        }

        public ModifierTypeInfo.Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        public ModifierTypeInfo.Builder setBytecodeVisible(boolean bytecodeVisible) {
            this.isBytecodeVisible = bytecodeVisible;
            return this;
        }

        public ModifierTypeInfo.Builder setRuleGroup(Supplier<AnnotationRuleGroup> ruleGroup) {
            // Guava memoize runs the given supplier at most once, on the first getRuleGroup call,
            // and then returns the cached group.
            this.ruleGroup = Suppliers.memoize(ruleGroup);
            return this;
        }

        public ModifierTypeInfo.Builder setRuleGroup(AnnotationRuleGroup ruleGroup) {
            // A ready-made group is wrapped as a constant supplier and sent through the same
            // memoizing path.
            return setRuleGroup(Suppliers.ofInstance(ruleGroup));
        }
    }
}
