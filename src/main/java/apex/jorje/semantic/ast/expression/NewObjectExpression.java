/*
 * Validates and compiles object creation in two forms: a constructor call with positional
 * arguments, or an SObject built from Field = value pairs. validate checks every argument and
 * resolves the type, then rejects interfaces, enums and abstract types. After that it either
 * matches each pair to an instance field of an SObject type or looks up a constructor. emit
 * allocates the object and calls the found constructor or the default one. It then stores each
 * pair's converted value under the field's bytecode name.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Opcodes;

/** `new T(args)` or `new SObjectType(Field = value, ...)`. */
public class NewObjectExpression extends Expression {
    private final TypeRef typeRef;
    private final List<Expression> parameters;
    private final List<NameValueParameter> keyValues;
    /**
     * Null in the key-value form, and whatever findConstructor returns in the positional form.
     */
    private MethodInfo constructor;
    /**
     * Empty for positional creation. In the key-value form it holds the fields in pair order, but
     * only once every pair has checked out.
     */
    private List<FieldInfo> fields = ImmutableList.of();

    public NewObjectExpression(AstNode parent, NewObject.NewStandard creator) {
        super(parent, creator.loc);
        typeRef = creator.type;
        keyValues = ImmutableList.of();
        parameters = children(creator.inputParameters);
    }

    public NewObjectExpression(AstNode parent, NewObject.NewKeyValue creator) {
        super(parent, creator.loc);
        typeRef = creator.type;
        keyValues = creator.keyValues;
        // parameters holds the pair values in the same order as keyValues, so index i joins field
        // name i with value i.
        parameters = children(creator.keyValues.stream().map(p -> p.value).collect(ImmutableList.toImmutableList()));
    }

    public String getMethodName() {
        // Returns the text of the type reference.
        return typeRef.toString();
    }

    public List<Expression> getParameters() {
        return parameters;
    }

    public Optional<MethodInfo> getConstructor() {
        return Optional.ofNullable(constructor);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            parameters.forEach(p -> p.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every argument is validated before the type is resolved, so argument errors are still
        // reported when the type fails to resolve.
        parameters.forEach(p -> p.validate(symbols, scope));
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            markInvalid(scope, "invalid.unresolved.type", typeRef);
            return;
        }
        // The type is set before the argument check, so the node carries its type even when an
        // argument is invalid.
        setType(type);
        if (!ExpressionUtil.isValid(scope, parameters)) {
            // Marks only this node invalid, without an error message of its own.
            scope.getErrors().markInvalid(this);
            return;
        }
        if (type.getUnitType() == UnitType.INTERFACE || type.getUnitType() == UnitType.ENUM
            || type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            markInvalid(scope, "type.cannot.be.constructed", type.getApexName());
            return;
        }
        // The key-value form never looks up a constructor; constructor stays null, so emit calls
        // the default one.
        if (!keyValues.isEmpty()) {
            validateKeyValues(symbols, scope, type);
            return;
        }
        constructor = ExpressionUtil.findConstructor(scope, this, type, parameters);
    }

    private void validateKeyValues(SymbolResolver symbols, ValidationScope scope, TypeInfo type) {
        if (type.getBasicType() != BasicType.SOBJECT) {
            markInvalid(scope, "invalid.name.value.pair.constructor", type.getApexName());
            return;
        }
        ImmutableList.Builder<FieldInfo> fields = ImmutableList.builder();
        for (int i = 0; i < keyValues.size(); i++) {
            String name = keyValues.get(i).name.getValue();
            // Each name is looked up as an instance field of the SObject type.
            FieldInfo field = type.fields().get(symbols, getDefiningType(), name, FieldTable.LookupMode.INSTANCE_VARIABLE);
            if (field == null) {
                markInvalid(scope, "invalid.field", name, type.getApexName());
                return;
            }
            // A value that cannot be assigned to its field's type stops validation at that pair.
            if (!ExpressionUtil.checkAssignable(scope, parameters.get(i), parameters.get(i).getType(), field.getType())) {
                return;
            }
            fields.add(field);
        }
        // Fields are stored only when every pair passes; after a failure the list stays empty.
        this.fields = fields.build();
    }

    @Override
    public void emit(Emitter emitter) {
        TypeInfo type = getType();
        emitter.emitType(loc, Opcodes.NEW, type);
        // DUP leaves one reference on the stack after the constructor call consumes the other.
        emitter.emit(loc, Opcodes.DUP);
        if (constructor != null) {
            ExpressionUtil.emitArguments(emitter, parameters, constructor);
            emitter.emit(loc, constructor.getAsmMethod());
        } else {
            emitter.emit(loc, ObjectEmitMethods.constructor(type));
        }
        for (int i = 0; i < fields.size(); i++) {
            // Each pair duplicates the object, then pushes the converted value and the field's
            // bytecode name before PUT_VALUE, so one reference remains for the next pair.
            emitter.emit(loc, Opcodes.DUP);
            ExpressionUtil.emitAs(emitter, parameters.get(i), fields.get(i).getType());
            emitter.push(loc, fields.get(i).getBytecodeName());
            emitter.emit(loc, SObjectEmitMethods.PUT_VALUE);
        }
    }
}
