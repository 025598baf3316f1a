package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * What the new List/Set/Map expressions share: the written type arguments, the collection type
 * they make, and the calls on the runtime collection classes (add, put, addAll/putAll).
 */
abstract class NewCollectionExpression extends Expression {
    private final Location loc;
    private final BasicType kind;
    private final List<TypeRef> typeRefs;
    private TypeInfo typeInfo;

    NewCollectionExpression(AstNode parent, Location loc, BasicType kind, List<TypeRef> typeRefs) {
        super(parent);
        this.loc = loc;
        this.kind = kind;
        this.typeRefs = typeRefs;
    }

    /** The type as written, e.g. `List<String>` (also for `new String[n]`). */
    public TypeRef getTypeRef() {
        String name = kind == BasicType.LIST ? "List" : kind == BasicType.SET ? "Set" : "Map";
        return TypeRef._TypeRef(ImmutableList.of(Identifier.create(loc, name)), typeRefs, 0);
    }

    /** The collection type; null when a type argument did not resolve. */
    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    /** Resolves the type arguments and sets the collection type; false (with an error) when one does not resolve. */
    boolean resolveType(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<TypeInfo> arguments = ImmutableList.builder();
        for (TypeRef typeRef : typeRefs) {
            TypeInfo argument = symbols.lookupTypeInfo(getDefiningType(), typeRef);
            if (!argument.isResolved()) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unresolved.type", typeRef));
                return false;
            }
            arguments.add(argument);
        }
        List<TypeInfo> types = arguments.build();
        if (types.size() != (kind == BasicType.MAP ? 2 : 1)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.type.arguments", getTypeRef()));
            return false;
        }
        typeInfo = kind == BasicType.LIST ? GenericTypeInfoFactory.createList(types.get(0))
            : kind == BasicType.SET ? GenericTypeInfoFactory.createSet(types.get(0))
            : GenericTypeInfoFactory.createMap(types.get(0), types.get(1));
        setType(typeInfo);
        return true;
    }

    /** Validates values and checks each is assignable to the type argument at index % arguments. */
    boolean validateValues(SymbolResolver symbols, ValidationScope scope, List<Expression> values) {
        ExpressionUtil.validateAll(symbols, scope, values);
        if (!ExpressionUtil.isValid(scope, values)) {
            scope.getErrors().markInvalid(this);
            return false;
        }
        List<TypeInfo> arguments = typeInfo.getTypeArguments();
        for (int i = 0; i < values.size(); i++) {
            if (!ExpressionUtil.checkAssignable(scope, values.get(i), values.get(i).getType(), arguments.get(i % arguments.size()))) {
                return false;
            }
        }
        return true;
    }

    /** Validates the optional argument of an init form: a size (lists only) or a collection to copy. */
    void validateInitArgument(SymbolResolver symbols, ValidationScope scope, Expression argument) {
        argument.validate(symbols, scope);
        if (!ExpressionUtil.isValid(scope, argument)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = argument.getType();
        if (!isSize(argument) && type.getBasicType() != BasicType.LIST && type.getBasicType() != BasicType.SET
            && type.getBasicType() != BasicType.MAP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.collection.argument", type.getApexName(), typeInfo.getApexName()));
        }
    }

    private boolean isSize(Expression argument) {
        return kind == BasicType.LIST && argument.getType().getBasicType() == BasicType.INTEGER;
    }

    /** NEW, DUP, constructor: a new empty collection (or one of the given size) on the stack. */
    void emitNew(Emitter emitter, Expression argument) {
        String owner = TypeEraser.eraseBytecodeName(typeInfo);
        emitter.emitType(loc, Opcodes.NEW, owner);
        emitter.emit(loc, Opcodes.DUP);
        if (argument != NOOP && isSize(argument)) {
            argument.emit(emitter);
            ExpressionUtil.unbox(emitter, loc, 0);
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKESPECIAL, owner, "<init>", "(I)V"));
            return;
        }
        emitter.emit(loc, ObjectEmitMethods.constructor(typeInfo));
        if (argument != NOOP) {
            emitter.emit(loc, Opcodes.DUP);
            argument.emit(emitter);
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, owner, kind == BasicType.MAP ? "putAll" : "addAll", "(Ljava/lang/Object;)V"));
        }
    }

    /** Adds each value (each key and value for maps) to the collection on the stack, which stays there. */
    void emitValues(Emitter emitter, List<Expression> values) {
        List<TypeInfo> arguments = typeInfo.getTypeArguments();
        int step = arguments.size();
        String owner = TypeEraser.eraseBytecodeName(typeInfo);
        AsmMethod add = new AsmMethod(Opcodes.INVOKEVIRTUAL, owner, step == 2 ? "put" : "add",
            step == 2 ? "(Ljava/lang/Object;Ljava/lang/Object;)V" : "(Ljava/lang/Object;)V");
        for (int i = 0; i < values.size(); i += step) {
            emitter.emit(loc, Opcodes.DUP);
            for (int j = 0; j < step; j++) {
                ExpressionUtil.emitAs(emitter, values.get(i + j), arguments.get(j));
            }
            emitter.emit(loc, add);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
