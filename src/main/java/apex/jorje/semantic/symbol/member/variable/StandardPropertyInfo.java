package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * A property: a private underlying field reached through a generated getter and setter named
 * {@code __sfdc_<name>}.
 */
public class StandardPropertyInfo extends AbstractVariable implements FieldInfo {
    private final Property property;
    private final FieldInfo underlyingField;

    protected StandardPropertyInfo(AbstractVariable.Builder<?, ?> builder) {
        super(builder);
        boolean isStatic = getModifiers().has(ModifierTypeInfos.STATIC);
        ModifierGroup fieldModifiers = isStatic
                ? ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE, ModifierTypeInfos.STATIC).build()
                : ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE).build();
        underlyingField = StandardFieldInfo.builder()
                .setName(getName())
                .setType(getType())
                .setModifiers(fieldModifiers)
                .setDefiningType(getDefiningType())
                .setLoc(getLoc())
                .build();
        String accessorName = "__sfdc_" + getName();
        property = new Property(
                StandardMethodInfo.builder()
                        .setDefiningType(getDefiningType())
                        .setReturnType(getType())
                        .setName(accessorName)
                        .setModifiers(getModifiers())
                        .setGenerated(Generated.ANONYMOUS)
                        .setLoc(getLoc())
                        .build(),
                StandardMethodInfo.builder()
                        .setDefiningType(getDefiningType())
                        .setReturnType(TypeInfos.VOID)
                        .setName(accessorName)
                        .setModifiers(getModifiers())
                        .setGenerated(Generated.ANONYMOUS)
                        .setLoc(getLoc())
                        .setParameters(Parameter.builder()
                                .setName("value")
                                .setType(getType())
                                .setDefiningType(getDefiningType())
                                .build())
                        .build());
    }

    public static Builder builder() {
        return new Builder();
    }

    public Property getProperty() {
        return property;
    }

    /**
     * The field holding the value, read directly only by the property's own accessors.
     */
    public FieldInfo getUnderlyingField() {
        return underlyingField;
    }

    @Override
    public Type getMemberType() {
        return Type.PROPERTY;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    /**
     * The accessor methods of a property.
     */
    public static final class Property {
        private final MethodInfo getter;
        private final MethodInfo setter;

        Property(MethodInfo getter, MethodInfo setter) {
            this.getter = getter;
            this.setter = setter;
        }

        public MethodInfo getGetter() {
            return getter;
        }

        public MethodInfo getSetter() {
            return setter;
        }
    }

    public static class Builder extends AbstractVariable.Builder<Builder, StandardPropertyInfo> {
        Builder() {
        }

        @Override
        public StandardPropertyInfo build() {
            return new StandardPropertyInfo(this);
        }
    }
}
