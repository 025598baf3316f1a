/*
 * Models a property as a private backing field plus a getter/setter pair of generated methods
 * named __sfdc_ followed by the property name. All of these are built in the constructor. declare
 * can be called again later to replace the pair, with different getter and setter modifiers or
 * with one side left out. The store visitor normally calls the setter, and the validators check
 * that the accessor needed for the access is visible.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/** A property: a private field with generated {@code __sfdc_<name>} accessors. */
public class StandardPropertyInfo extends AbstractVariable implements FieldInfo {
    /**
     * Not final because declare replaces the pair after construction.
     */
    private Property property;
    private final FieldInfo underlyingField;

    protected StandardPropertyInfo(AbstractVariable.Builder<?, ?> builder) {
        super(builder);
        // The backing field keeps the property's name, type, location and staticness, but it is
        // made private whatever the property's own access is.
        underlyingField = StandardFieldInfo.builder()
                .setName(getName())
                .setType(getType())
                .setModifiers(getModifiers().has(ModifierTypeInfos.STATIC)
                        ? ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE, ModifierTypeInfos.STATIC).build()
                        : ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE).build())
                .setDefiningType(getDefiningType())
                .setLoc(getLoc())
                .build();
        // Both accessors start with the property's own modifiers.
        declare(getModifiers(), getModifiers());
    }

    /** The accessors with these modifiers; a null one is left out. */
    public void declare(ModifierGroup getter, ModifierGroup setter) {
        // The getter returns the property's type. The setter returns void and takes one parameter
        // named value of that type. Both come from accessor, so they share the defining type,
        // location and generated name.
        property = new Property(getter == null ? null : accessor(getType(), getter).build(),
                setter == null ? null : accessor(TypeInfos.VOID, setter)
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

    private StandardMethodInfo.Builder accessor(TypeInfo returnType, ModifierGroup modifiers) {
        return StandardMethodInfo.builder()
                .setDefiningType(getDefiningType())
                .setReturnType(returnType)
                .setName("__sfdc_" + getName())
                .setModifiers(modifiers)
                .setGenerated(Generated.ANONYMOUS)
                .setLoc(getLoc());
    }

    public Property getProperty() {
        return property;
    }

    /** Read directly only by the accessors. */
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
     * Either component is null when declare was given a null modifier group; the validators treat
     * a null accessor as not visible.
     */
    public record Property(MethodInfo getter, MethodInfo setter) {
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
