/*
 * Assembles a MethodTable for one built-in type through a fluent chain: of fixes the defining
 * type, each add call appends one method, and build hands back the table. Every method gets that
 * type as its defining type and parameters named by position. A method given a validator is
 * wrapped in ValidatedMethodInfo so the validator travels with it. build returns the very table
 * the adds filled, so adds made after build still show in it.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;

import java.util.List;

/** Builds the method table of a built-in type. */
public final class BuiltInMethods {
    private final TypeInfo type;
    private final MethodTable table = new StandardMethodTable();

    private BuiltInMethods(TypeInfo type) {
        this.type = type;
    }

    public static BuiltInMethods of(TypeInfo type) {
        return new BuiltInMethods(type);
    }

    /**
     * Instance method with ONLY_GLOBAL modifiers and no validator; for example,
     * add(TypeInfos.INTEGER, "size") gives a global size() returning Integer.
     */
    public BuiltInMethods add(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        return add(null, ModifierGroups.ONLY_GLOBAL, returnType, name, parameterTypes);
    }

    /**
     * Same as add but with GLOBAL_STATIC modifiers.
     */
    public BuiltInMethods addStatic(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        return add(null, ModifierGroups.GLOBAL_STATIC, returnType, name, parameterTypes);
    }

    public BuiltInMethods add(BuiltInMethodValidator validator, ModifierGroup modifiers, TypeInfo returnType, String name,
            TypeInfo... parameterTypes) {
        // Parameters are named by position, so add(VOID, "set", INTEGER, T) yields p0 of Integer
        // and p1 of T, both defined on this builder's type.
        Parameter[] parameters = new Parameter[parameterTypes.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = Parameter.builder().setName("p" + i).setType(parameterTypes[i]).setDefiningType(type).build();
        }
        MethodInfo method = StandardMethodInfo.builder()
                .setDefiningType(type)
                .setReturnType(returnType)
                .setName(name)
                .setModifiers(modifiers)
                .setParameters(parameters)
                .build();
        // A null validator keeps the plain method; otherwise the wrapper supplies getValidator and
        // forwards the rest.
        table.add(validator == null ? method : new ValidatedMethodInfo(method, validator));
        return this;
    }

    public MethodTable build() {
        return table;
    }

    /**
     * Each accessor shown forwards to the wrapped method except getValidator, so the wrapper
     * reports the same name, types and text as the original; as a record, its equals and hashCode
     * compare both the method and the validator.
     */
    private record ValidatedMethodInfo(MethodInfo method, BuiltInMethodValidator validator) implements MethodInfo {
        @Override
        public BuiltInMethodValidator getValidator() {
            return validator;
        }

        @Override
        public String getName() {
            return method.getName();
        }

        @Override
        public TypeInfo getDefiningType() {
            return method.getDefiningType();
        }

        @Override
        public ModifierGroup getModifiers() {
            return method.getModifiers();
        }

        @Override
        public Type getMemberType() {
            return method.getMemberType();
        }

        @Override
        public TypeInfo getReturnType() {
            return method.getReturnType();
        }

        @Override
        public List<Parameter> getParameters() {
            return method.getParameters();
        }

        @Override
        public List<TypeInfo> getParameterTypes() {
            return method.getParameterTypes();
        }

        @Override
        public Generated getGenerated() {
            return method.getGenerated();
        }

        @Override
        public String getCanonicalName() {
            return method.getCanonicalName();
        }

        @Override
        public Location getLoc() {
            return method.getLoc();
        }

        @Override
        public boolean isConstructor() {
            return method.isConstructor();
        }

        @Override
        public String getDescriptor() {
            return method.getDescriptor();
        }

        @Override
        public AsmMethod getAsmMethod() {
            return method.getAsmMethod();
        }

        @Override
        public String toString() {
            return method.toString();
        }
    }
}
