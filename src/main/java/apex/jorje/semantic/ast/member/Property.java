/*
 * Represents a property in the semantic tree: an underlying field plus getter and setter methods.
 * The accessor bodies are built at construction. The PropertyInfo, its field-table entry and the
 * accessor Method nodes exist only after resolveHeaders, which must run before validate, before
 * traverse can reach accessors, and before emit. Accessors written without a body get generated
 * bytecode that reads or writes the underlying field.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.ast.PropertyAccessor;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import static apex.jorje.data.Locations.NONE;

/** A property: a field with accessors, inside which the property means the field. */
public class Property implements AstNode {
    private final TypeInfo definingType;
    private final PropertyDecl decl;
    private final ModifierNode modifiers;
    private final Statement getterBody;
    private final Statement setterBody;
    /**
     * Filled by resolveHeaders: the getter first when declared, then the setter.
     */
    private final List<Method> accessors = new ArrayList<>();
    private StandardPropertyInfo propertyInfo;

    public Property(AstNode parent, PropertyDecl decl) {
        definingType = parent.getDefiningType();
        this.decl = decl;
        modifiers = new ModifierNode(this, ModifierGroup.builder()
                .addModifiers(decl.modifiers, definingType.getCodeUnitDetails().getVersion())
                .build());
        // Null when the accessor is missing or written without a statement; resolveHeaders then
        // generates a body for any declared accessor.
        getterBody = createBody(decl.getter.flatMap(getter -> getter.stmnt));
        setterBody = createBody(decl.setter.flatMap(setter -> setter.stmnt));
    }

    private Statement createBody(Optional<Stmnt> stmnt) {
        return stmnt.map(body -> AstNodes.get().create(this, body)).orElse(null);
    }

    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        propertyInfo = StandardPropertyInfo.builder()
                .setName(decl.name.getValue())
                .setType(symbols.lookupTypeInfo(definingType, decl.type))
                .setModifiers(modifiers.getModifiers())
                .setDefiningType(definingType)
                .setLoc(decl.name.getLoc())
                .build();
        // A clash in the field table is recorded but does not stop the accessors from being set
        // up.
        scope.getErrors().addIfError(this, definingType.fields().add(propertyInfo));
        // Each accessor's modifiers are the property's own plus those written on the accessor,
        // built on a copy for the code unit's version.
        Function<PropertyAccessor, ModifierGroup> own = accessor -> modifiers.getModifiers().copy()
                .addModifiers(accessor.modifiers, definingType.getCodeUnitDetails().getVersion()).build();
        propertyInfo.declare(decl.getter.map(own).orElse(null), decl.setter.map(own).orElse(null));
        FieldInfo field = propertyInfo.getUnderlyingField();
        // Whether the field is static picks the opcodes and argument slots in the generated
        // bodies.
        boolean isStatic = field.getModifiers().has(ModifierTypeInfos.STATIC);
        if (decl.getter.isPresent()) {
            // Generated getter: an instance field loads this from slot 0 and uses GETFIELD, a
            // static one uses GETSTATIC, then ARETURN; Integer x { get; } becomes ALOAD 0,
            // GETFIELD x, ARETURN.
            accessors.add(new Method(propertyInfo.getProperty().getGetter(), getterBody != null ? getterBody
                    : new SimpleStatement(this) {
                        @Override
                        public void emit(Emitter emitter) {
                            if (!isStatic) {
                                emitter.emitVar(NONE, Opcodes.ALOAD, 0);
                            }
                            emitter.emitField(NONE, isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, field);
                            emitter.emit(NONE, Opcodes.ARETURN);
                        }
                    }));
        }
        if (decl.setter.isPresent()) {
            accessors.add(new Method(propertyInfo.getProperty().getSetter(), setterBody != null ? setterBody
                    : new SimpleStatement(this, SimpleStatement.Returnable.NO) {
                        @Override
                        public void emit(Emitter emitter) {
                            if (!isStatic) {
                                emitter.emitVar(NONE, Opcodes.ALOAD, 0);
                            }
                            // The new value is the first argument, in slot 1 after this for an
                            // instance setter and slot 0 for a static one; instance x { set; }
                            // becomes ALOAD 0, ALOAD 1, PUTFIELD x.
                            emitter.emitVar(NONE, Opcodes.ALOAD, isStatic ? 0 : 1);
                            emitter.emitField(NONE, isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, field);
                        }
                    }));
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            accessors.forEach(accessor -> accessor.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.getErrors().addIfError(this, IdentifierValidator.get().validate(
                definingType, decl.name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
        // An unresolved type stops validation here, so modifiers and accessors are not checked.
        if (!propertyInfo.getType().isResolved()) {
            scope.getErrors().markInvalid(this, decl.type.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", decl.type));
            return;
        }
        modifiers.validate(symbols, scope);
        accessors.forEach(accessor -> accessor.validate(symbols, scope));
    }

    @Override
    public void emit(Emitter emitter) {
        FieldVisitor visitor = emitter.declareField(propertyInfo.getUnderlyingField());
        emitter.getAnnotationVisitor().set(visitor);
        modifiers.emit(emitter);
        emitter.getAnnotationVisitor().unset();
        visitor.visitEnd();
        // The raw property is set only while the accessors are emitted, and is cleared in finally
        // even if an accessor's emission throws.
        emitter.setRawProperty(propertyInfo);
        try {
            accessors.forEach(accessor -> accessor.emit(emitter));
        } finally {
            emitter.setRawProperty(null);
        }
    }

    /** Null until the header is resolved. */
    public FieldInfo getFieldInfo() {
        // Returns the property info itself, which serves as its FieldInfo.
        return propertyInfo;
    }

    @Override
    public Location getLoc() {
        return decl.name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
