/*
 * Base class for list, set and map creation. validate first resolves the type arguments into a
 * generic collection type: one argument for List and Set, two for Map. It then checks either the
 * single constructor argument, which must be a collection or, for a list, an Integer size, or the
 * literal values against the type arguments. emit allocates the erased collection class and calls
 * either the int size constructor or the default one. After the default constructor it copies from
 * the argument with addAll or putAll, then adds the literal values one element, or one key/value
 * pair, at a time.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Opcodes;

/** new List/Set/Map; literal map values alternate keys and values. */
abstract class NewCollectionExpression extends Expression {
    private final BasicType kind;
    private final List<TypeRef> typeRefs;
    /**
     * NOOP when there is no constructor argument; the code compares against it by identity.
     */
    private final Expression argument;
    /**
     * Literal values in source order; for maps the keys and values alternate.
     */
    private final List<Expression> values;
    /**
     * Null until resolveType succeeds. emit reads it directly, so emit needs a successful validate
     * first.
     */
    private TypeInfo typeInfo;

    NewCollectionExpression(AstNode parent, Location loc, BasicType kind, List<TypeRef> typeRefs, Optional<Expr> argument, List<Expr> values) {
        super(parent, loc);
        this.kind = kind;
        this.typeRefs = typeRefs;
        // An absent argument becomes the NOOP sentinel rather than null.
        this.argument = argument.map(this::child).orElse(NOOP);
        this.values = children(values);
    }

    public TypeRef getTypeRef() {
        // Any kind other than LIST or SET is treated as Map.
        String name = kind == BasicType.LIST ? "List" : kind == BasicType.SET ? "Set" : "Map";
        return TypeRef._TypeRef(ImmutableList.of(Identifier.create(loc, name)), typeRefs, 0);
    }

    /** Null when a type argument did not resolve. */
    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    <T extends Scope> void traverseChildren(AstVisitor<T> visitor, T scope) {
        // Traverses the argument first and then each value in order.
        argument.traverse(visitor, scope);
        values.forEach(v -> v.traverse(visitor, scope));
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!resolveType(symbols, scope)) {
            return;
        }
        // The subclasses pass either an argument or values, never both, so only one of these
        // branches has work to do.
        if (argument != NOOP) {
            validateArgument(symbols, scope);
        } else if (validateOperands(symbols, scope, values)) {
            // Each value must be assignable to the type argument at index % arguments.
            List<TypeInfo> arguments = typeInfo.getTypeArguments();
            for (int i = 0; i < values.size(); i++) {
                // For a map literal {k1 => v1, k2 => v2}, values is [k1, v1, k2, v2] and there are
                // 2 type arguments. Indexes 0 and 2 are checked against K, and 1 and 3 against V.
                // For lists and sets, i % 1 is always 0. The check stops at the first failure.
                if (!ExpressionUtil.checkAssignable(scope, values.get(i), values.get(i).getType(), arguments.get(i % arguments.size()))) {
                    return;
                }
            }
        }
    }

    private boolean resolveType(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<TypeInfo> arguments = ImmutableList.builder();
        for (TypeRef typeRef : typeRefs) {
            TypeInfo argument = symbols.lookupTypeInfo(getDefiningType(), typeRef);
            // Every type argument must resolve before the count is checked, so an unresolved type
            // is reported in place of a wrong count.
            if (!argument.isResolved()) {
                markInvalid(scope, "invalid.unresolved.type", typeRef);
                return false;
            }
            arguments.add(argument);
        }
        List<TypeInfo> types = arguments.build();
        // Map needs exactly 2 type arguments and List or Set exactly 1; new Map<String>() fails
        // here with invalid.type.arguments.
        if (types.size() != (kind == BasicType.MAP ? 2 : 1)) {
            markInvalid(scope, "invalid.type.arguments", getTypeRef());
            return false;
        }
        typeInfo = kind == BasicType.LIST ? GenericTypeInfoFactory.createList(types.get(0))
            : kind == BasicType.SET ? GenericTypeInfoFactory.createSet(types.get(0))
            : GenericTypeInfoFactory.createMap(types.get(0), types.get(1));
        setType(typeInfo);
        return true;
    }

    private void validateArgument(SymbolResolver symbols, ValidationScope scope) {
        if (!validateOperands(symbols, scope, argument)) {
            return;
        }
        BasicType type = argument.getType().getBasicType();
        // new List<String>(5) passes as a size, while new Set<String>(5) fails, because only a
        // list can take an Integer size.
        if (!isSize() && type != BasicType.LIST && type != BasicType.SET && type != BasicType.MAP) {
            markInvalid(scope, "invalid.collection.argument", argument.getType().getApexName(), typeInfo.getApexName());
        }
    }

    /** Only lists take a size. */
    private boolean isSize() {
        // Reads the argument's validated type, so it is meaningful only after validateArgument has
        // run, which emit also relies on.
        return kind == BasicType.LIST && argument.getType().getBasicType() == BasicType.INTEGER;
    }

    @Override
    public void emit(Emitter emitter) {
        String owner = TypeEraser.eraseBytecodeName(typeInfo);
        emitter.emitType(loc, Opcodes.NEW, owner);
        emitter.emit(loc, Opcodes.DUP);
        // Size path: the Integer argument is unboxed to int (rank 0) and passed to the (I)V
        // constructor. It returns at once, since a list built with a size has no literal values.
        if (argument != NOOP && isSize()) {
            argument.emit(emitter);
            unbox(emitter, loc, 0);
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKESPECIAL, owner, "<init>", "(I)V"));
            return;
        }
        // The DUP above leaves one reference on the stack after the constructor consumes the
        // other.
        emitter.emit(loc, ObjectEmitMethods.constructor(typeInfo));
        if (argument != NOOP) {
            // Duplicates the collection so it stays on the stack after the void addAll or putAll
            // call.
            emitter.emit(loc, Opcodes.DUP);
            argument.emit(emitter);
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, owner, kind == BasicType.MAP ? "putAll" : "addAll", "(Ljava/lang/Object;)V"));
        }
        List<TypeInfo> arguments = typeInfo.getTypeArguments();
        // step is the number of type arguments: 1 uses the first add overload, 2 uses the first
        // put overload.
        int step = arguments.size();
        AsmMethod add = GenericTypeInfoFactory.erase(typeInfo.methods().get(step == 2 ? "put" : "add").get(0)).getAsmMethod();
        // Moves through the values in groups of step. For a map, i = 0 emits values[0] converted
        // to K and values[1] converted to V, then calls put.
        for (int i = 0; i < values.size(); i += step) {
            emitter.emit(loc, Opcodes.DUP);
            for (int j = 0; j < step; j++) {
                ExpressionUtil.emitAs(emitter, values.get(i + j), arguments.get(j));
            }
            emitter.emit(loc, add);
            // A descriptor ending in ';' returns an object reference, which is popped so that only
            // the collection stays on the stack.
            if (add.getDescriptor().endsWith(";")) {
                emitter.emit(loc, Opcodes.POP);
            }
        }
    }
}
