/*
 * Describes one method of an Apex type, set up once through the Builder and never changed. It
 * works out the declared name, the JVM descriptor and the call instruction from the defining type,
 * the modifiers and the parameters. Constructors are recognised only by the name "<init>", which
 * drives both the canonical name and the INVOKESPECIAL choice. For methods of a type whose erased
 * owner lies under "java/", the call goes to a static interop helper instead of the owner.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/** A method of an Apex type, user-written or generated; constructors are named {@code <init>}. */
public class StandardMethodInfo implements MethodInfo {
    private final TypeInfo definingType;
    private final TypeInfo returnType;
    private final String name;
    private final ModifierGroup modifiers;
    private final Generated generated;
    private final List<Parameter> parameters;
    private final Location loc;

    private StandardMethodInfo(Builder builder) {
        definingType = builder.definingType;
        returnType = builder.returnType;
        name = builder.name;
        modifiers = builder.modifiers;
        generated = builder.generated;
        parameters = builder.parameters;
        loc = builder.loc;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCanonicalName() {
        // Keeps only the last segment of a dotted Apex name: "Outer.Inner" gives "Inner", and a
        // name with no dot gives lastIndexOf -1, so the whole name is kept.
        if (!isConstructor()) {
            return name;
        }
        String apexName = definingType.getApexName();
        return apexName.substring(apexName.lastIndexOf('.') + 1);
    }

    @Override
    public boolean isConstructor() {
        return "<init>".equals(name);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Type getMemberType() {
        return Type.METHOD;
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        // Lists.transform returns a lazy view, so each access maps the parameters again and no
        // separate list is stored.
        return Lists.transform(parameters, Parameter::getType);
    }

    @Override
    public Generated getGenerated() {
        return generated;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public String getDescriptor() {
        return AsmMethod.methodDescriptor(returnType, getParameterTypes());
    }

    @Override
    public AsmMethod getAsmMethod() {
        // The order matters. A constructor gets INVOKESPECIAL even with other modifiers, and a
        // static method of an interface gets INVOKESTATIC before the interface check can pick
        // INVOKEINTERFACE.
        int opcode = isConstructor() ? Opcodes.INVOKESPECIAL
                : modifiers.has(ModifierTypeInfos.STATIC) ? Opcodes.INVOKESTATIC
                : definingType.getUnitType() == UnitType.INTERFACE ? Opcodes.INVOKEINTERFACE
                : Opcodes.INVOKEVIRTUAL;
        String owner = TypeEraser.eraseBytecodeName(definingType);
        // A JDK class lacks Apex's methods: the host runtime has them, with the receiver first.
        return !owner.startsWith("java/") ? new AsmMethod(opcode, owner, name, getDescriptor())
                : new AsmMethod(Opcodes.INVOKESTATIC, AsmMethod.INTEROP + "Apex" + definingType.getApexName(), name,
                        opcode == Opcodes.INVOKESTATIC ? getDescriptor() : "(L" + owner + ";" + getDescriptor().substring(1));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("definingType", definingType)
                .add("name", name)
                .add("parameters", getParameterTypes())
                .add("returnType", returnType)
                .toString();
    }

    public static class Builder {
        private TypeInfo definingType;
        private TypeInfo returnType;
        private String name;
        private ModifierGroup modifiers;
        /**
         * Unset, a method counts as user-written, with no parameters and no location. The defining
         * type, return type, name and modifiers stay null until set.
         */
        private Generated generated = Generated.USER;
        private List<Parameter> parameters = ImmutableList.of();
        private Location loc = Locations.NONE;

        private Builder() {
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setReturnType(TypeInfo returnType) {
            this.returnType = returnType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder setGenerated(Generated generated) {
            this.generated = generated;
            return this;
        }

        public Builder setParameters(Parameter... parameters) {
            return setParameters(ImmutableList.copyOf(parameters));
        }

        public Builder setParameters(List<Parameter> parameters) {
            // Copies the list, so later changes to the caller's list do not reach the built
            // method. Guava's copyOf throws on a null element.
            this.parameters = ImmutableList.copyOf(parameters);
            return this;
        }

        public Builder setLoc(Location loc) {
            this.loc = loc;
            return this;
        }

        /**
         * Copies the builder's current values, so a builder used again after build does not change
         * methods already built.
         */
        public StandardMethodInfo build() {
            return new StandardMethodInfo(this);
        }
    }
}
