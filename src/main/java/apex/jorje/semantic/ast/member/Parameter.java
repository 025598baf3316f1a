/*
 * Represents a method parameter, either parsed from source with a type reference and modifiers, or
 * generated by a Builder with a ready type. Source parameters start with no type and no LocalInfo.
 * Method.resolveHeaders calls resolve, which looks up the type and rebuilds the LocalInfo that the
 * method's validate declares in the body's local scope. Generated parameters have no type
 * reference or modifiers, and validate does nothing for them.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/** A method parameter, declared or generated; the body sees it as getLocalInfo(). */
public class Parameter implements AstNode {
    private final Identifier name;
    private final TypeRef typeRef;
    private final ModifierNode modifiers;
    private final TypeInfo definingType;
    /**
     * Null for a source parameter until resolve runs.
     */
    private TypeInfo type;
    /**
     * Written only by setType together with type, so it matches the current type and is null while
     * type is null.
     */
    private LocalInfo localInfo;

    private Parameter(Identifier name, TypeRef typeRef, ModifierGroup modifiers, TypeInfo definingType, TypeInfo type) {
        this.name = name;
        this.typeRef = typeRef;
        this.modifiers = modifiers == null ? null : new ModifierNode(this, modifiers);
        this.definingType = definingType;
        setType(type);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Type lookup is deferred: the type is passed as null, so no LocalInfo exists yet.
     */
    static Parameter create(TypeInfo definingType, ParameterRef ref) {
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ref.modifiers, definingType.getCodeUnitDetails().getVersion())
                .build();
        return new Parameter(ref.name, ref.typeRef, modifiers, definingType, null);
    }

    void resolve(SymbolResolver symbols) {
        // Must run before validate, which reads type without a null check.
        setType(symbols.lookupTypeInfo(definingType, typeRef));
    }

    private void setType(TypeInfo type) {
        this.type = type;
        // Carries the parameter flag and the modifier group, which is null for generated
        // parameters.
        localInfo = type == null ? null : LocalInfo.builder()
                .setName(name.getValue())
                .setType(type)
                .setDefiningType(definingType)
                .setModifiers(modifiers == null ? null : modifiers.getModifiers())
                .setLoc(name.getLoc())
                .setParameter(true)
                .build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope) && modifiers != null) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Only generated parameters lack a type reference, and they get no checks.
        if (typeRef == null) {
            return;
        }
        scope.getErrors().addIfError(this, IdentifierValidator.get().validate(
                definingType, name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
        // An unresolved type is reported at the type reference's location rather than at the name.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, typeRef.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", typeRef));
        }
        modifiers.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
    }

    public Identifier getName() {
        return name;
    }

    public TypeInfo getType() {
        return type;
    }

    /** Null for a generated parameter. */
    public TypeRef getTypeRef() {
        return typeRef;
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public static class Builder {
        private String name;
        private TypeInfo type;
        private TypeInfo definingType;

        private Builder() {}

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Parameter build() {
            // Generated parameters get a name with no source location and neither a type reference
            // nor modifiers.
            return new Parameter(Identifier.create(Locations.NONE, name), null, null, definingType, type);
        }
    }
}
