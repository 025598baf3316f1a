/*
 * Represents one field in the semantic tree. It is either an enum constant built from a ready
 * FieldInfo, or a source declaration whose FieldInfo is built later from its type reference and
 * modifiers. Enum constants join the defining type's field table as soon as they are constructed.
 * Source fields join it in resolveHeaders, so that call must come before validate, emit or
 * getFieldInfo are useful for them. The result of the table insertion is kept and reported during
 * validate, and emit declares the field in the output class with its annotations.
 */
package apex.jorje.semantic.ast.member;

import apex.common.base.VoidResult;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.FieldVisitor;

/** A field: an enum constant or declared in source; the type's init code emits its initializer. */
public class Field implements AstNode {
    private final TypeInfo definingType;
    private final ModifierNode modifiers;
    private final TypeRef typeRef;
    private final VariableDecl decl;
    /**
     * Set by declare; stays null for a source field until resolveHeaders runs.
     */
    private FieldInfo fieldInfo;
    /**
     * Outcome of adding fieldInfo to the defining type's field table, reported against this node
     * in validate.
     */
    private VoidResult declared;

    /**
     * Enum-constant path: every source part is null, so resolveHeaders and the declaration checks
     * in validate are skipped, and getLoc falls back to the FieldInfo's location.
     */
    Field(FieldInfo fieldInfo) {
        this(fieldInfo.getDefiningType(), null, null, null);
        declare(fieldInfo);
    }

    Field(TypeInfo definingType, ModifierGroup modifiers, TypeRef typeRef, VariableDecl decl) {
        this.definingType = definingType;
        this.modifiers = modifiers == null ? null : new ModifierNode(this, modifiers);
        this.typeRef = typeRef;
        this.decl = decl;
    }

    private void declare(FieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
        declared = definingType.fields().add(fieldInfo);
    }

    /** A static final field initialized with a constant holds that value. */
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        if (decl == null) {
            return;
        }
        // Source fields get a modifier group from FieldFactory, so modifiers is not null whenever
        // decl is set.
        ModifierGroup group = modifiers.getModifiers();
        declare(StandardFieldInfo.builder()
                .setName(decl.name.getValue())
                .setType(symbols.lookupTypeInfo(definingType, typeRef))
                .setModifiers(group)
                .setDefiningType(definingType)
                .setLoc(decl.name.getLoc())
                .setValue(group.all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL)
                        ? decl.assignment.map(ConstantValue::get).orElse(null)
                        : null)
                .build());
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
        // Runs for enum constants too, so a clash in the field table is reported for them even
        // though the checks below are skipped.
        scope.getErrors().addIfError(this, declared);
        if (decl == null) {
            return;
        }
        // An unresolved type is reported by the declaration's initializer statement.
        scope.getErrors().addIfError(this, IdentifierValidator.get().validate(
                definingType, decl.name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
        modifiers.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        FieldVisitor visitor = emitter.declareField(fieldInfo);
        if (modifiers != null) {
            // Annotations emitted by the modifiers go to whatever visitor is set here, so it must
            // point at this field's visitor and be unset afterwards.
            emitter.getAnnotationVisitor().set(visitor);
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
        }
        visitor.visitEnd();
    }

    /** Null until the header is resolved. */
    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    /** Null for an enum constant. */
    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public Location getLoc() {
        return decl != null ? decl.name.getLoc() : fieldInfo.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
