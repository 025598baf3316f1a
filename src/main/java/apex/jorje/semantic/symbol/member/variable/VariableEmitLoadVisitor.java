/*
 * Emits JVM bytecode through the Emitter that leaves a variable's value on the operand stack,
 * choosing instructions by the kind of variable visited. The Context says where the identifier
 * sits in a dotted chain: previous tells whether a receiver is already on the stack, isLast and
 * emitLast whether a value or only a field name is pushed. In SObject field chains each
 * intermediate step can add an IFNULL jump to branches. Those jumps all land when the last field
 * is visited, so one instance must visit the whole chain in order. Static AST visitors find the
 * loop list creator behind a for-each variable and the location of a method call's last name.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ListCreator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.TriggerEmitMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Emit load instructions for a variable access.
 */
public class VariableEmitLoadVisitor implements VariableVisitor<Void, VariableVisitor.Context> {
    /**
     * Records the list creator of a for-each statement; it is reached only through
     * IN_VARIABLE_EXPRESSION on a variable's defining node.
     */
    private static final AstVisitor<ValueScope<ListCreator>> IN_FOR_EACH_STATEMENT_INIT = new AstVisitor<ValueScope<ListCreator>>() {
        @Override
        public void visitEnd(ForEachStatement node, ValueScope<ListCreator> scope) {
            scope.setValue(node.getListCreator());
        }
    };

    /**
     * A variable declared by a for-each loop yields that loop's list creator; any other expression
     * leaves the result empty.
     */
    private static final AstVisitor<ValueScope<ListCreator>> IN_VARIABLE_EXPRESSION = new AstVisitor<ValueScope<ListCreator>>() {
        @Override
        public void visitEnd(VariableExpression node, ValueScope<ListCreator> scope) {
            node.getDefiningNode().traverse(IN_FOR_EACH_STATEMENT_INIT, scope);
        }
    };

    /**
     * For a method call, this is the location of the last name in its reference chain; getLoc
     * falls back to the expression's own location.
     */
    private static final AstVisitor<ValueScope<Location>> GET_LOC = new AstVisitor<ValueScope<Location>>() {
        @Override
        public void visitEnd(MethodCallExpression node, ValueScope<Location> scope) {
            scope.setValue(Iterables.getLast(node.getReferenceContext().getNames()).getLoc());
        }
    };

    private final Expression expression;
    private final Emitter emitter;
    /**
     * IFNULL targets from intermediate SObject lookups. A null intermediate value stays on the
     * stack (it was DUP'd) and jumps to the point after the last field's load, where the cast and
     * null defaulting still apply.
     */
    private final List<Label> branches;

    public VariableEmitLoadVisitor(Expression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
        this.branches = new ArrayList<>();
    }

    private static Optional<ListCreator> getForEachListCreator(Expression expression) {
        return ValueScope.evaluate(expression, IN_VARIABLE_EXPRESSION);
    }

    private static Location getLoc(Expression expression) {
        return ValueScope.evaluate(expression, GET_LOC, expression.getLoc());
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // Locals are loaded with ALOAD, so every variable value here is a reference; the slot
        // comes from the emitter.
        emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
        } else {
            // With a qualifier the receiver is already on the stack; without one, `this` is loaded
            // from slot 0.
            if (context.previous == IdentifierContext.NONE) {
                emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
            }
            emitter.emitField(context.loc, Opcodes.GETFIELD, info);
        }
        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        // without a preceding qualifier, load the current object
        if (context.previous == IdentifierContext.NONE && !info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
        }

        // When the emitter names this exact property as raw, its backing field is read instead of
        // calling the getter.
        if (info == emitter.emitRawProperty()) {
            // load the underlying field directly, bypassing the getter
            FieldInfo fieldInfo = info.getUnderlyingField();
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.GETSTATIC, fieldInfo);
            } else {
                emitter.emitField(context.loc, Opcodes.GETFIELD, fieldInfo);
            }
        } else {
            MethodInfo getter = info.getProperty().getGetter();
            // call a proxy method for the getter if one exists
            MethodInfo proxy = emitter.getProxyMethodTable()
                    .get(context.loc, expression.getDefiningType(), info.getDefiningType(), getter);
            AsmMethod asmMethod = proxy != null
                    ? proxy.getAsmMethod() : getter.getAsmMethod();
            emitter.emit(context.loc, asmMethod);
        }
        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        // Trigger fields are read from the instance returned by a static call, not from `this`.
        emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
        emitter.emitField(context.loc, Opcodes.GETFIELD, info);
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (info == emitter.emitRawProperty()) {
            // load the field directly, bypassing the getter
            if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
            } else {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
                }
                emitter.emitField(context.loc, Opcodes.GETFIELD, info);
            }
        } else {
            // The getter path always loads the trigger instance, whatever the previous qualifier
            // is.
            emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
            emitter.emit(context.loc, info.getProperty().getGetter().getAsmMethod());
        }
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // take the first sobject out of the list when requested
        if (context.shouldPeelSObject) {
            // Pushes the type name and calls the helper, replacing the list on the stack with its
            // first SObject.
            emitter.push(context.loc, info.getDefiningType().getBytecodeName());
            emitter.emit(context.loc, ListEmitMethods.GET_FIRST_SOBJECT_BYTECODE);
        }

        SObjectTypeInfo.MethodsForEmit methodsForEmit = SObjectTypeInfoUtil.getMethodsForEmit(
                MoreObjects.firstNonNull(context.firstSObjectTypeInfo, info.getDefiningType())
        );

        if (!context.isLast) {
            // not last, so we seek another sobj
            Location expressionLoc = getLoc(expression);
            emitter.push(expressionLoc, info.getBytecodeName());
            emitter.emit(expressionLoc, methodsForEmit.getValueMethod());
            // a null intermediate value jumps past the rest of the chain
            if (context.emitLast) {
                // DUP keeps the value on the stack after IFNULL consumes the copy.
                emitter.emit(expressionLoc, Opcodes.DUP);
                Label branch = new Label();
                emitter.emitJump(expressionLoc, Opcodes.IFNULL, branch);
                branches.add(branch);
            }
        } else if (!context.emitLast) {
            // last but not emitted: only the field name is pushed
            emitter.push(context.loc, info.getBytecodeName());
        } else {
            // sobj is last and its value is emitted
            Optional<ListCreator> listCreator = getForEachListCreator(expression);
            // The kinds differ in what is pushed before the read call; any other category emits
            // nothing here.
            switch (info.getCategory()) {
                case REGULAR:
                    emitter.push(context.loc, info.getBytecodeName());
                    emitter.emit(context.loc, methodsForEmit.getRegularValueMethod());
                    break;

                case FOREIGN_KEY:
                    emitter.push(context.loc, info.getBytecodeName());
                    emitter.emit(context.loc, methodsForEmit.getValueMethod());
                    break;

                case AGGREGATE:
                    // Aggregate fields push the relationship name and the element type's Apex
                    // name, not the bytecode name.
                    assert SObjectTypeInfoUtil.isConcreteSObjectList(info.getType()) : "this should be a concrete sobject list";
                    TypeInfo type = CollectionTypeInfoUtil.getElementType(info.getType());
                    emitter.push(context.loc, info.getName());
                    emitter.push(context.loc, type.getApexName());
                    emitter.emit(context.loc, listCreator
                            .map(x -> methodsForEmit.getAggregateForSelectMethod())
                            .orElseGet(methodsForEmit::getAggregateMethod));
                    break;

                case ID_LIST:
                    emitter.push(context.loc, info.getName());
                    emitter.emit(context.loc, methodsForEmit.getValueMethod());
                    break;
                default:
                    break;
            }
            // Places every pending null jump here, so a null anywhere in the chain reaches the
            // cast and the defaulting below.
            branches.forEach(emitter::emit);
            // the runtime answers Object: the value takes the field's type
            emitter.emitType(context.loc, Opcodes.CHECKCAST, info.getType());

            // A null list becomes an empty one, so code reading the field never gets null for a
            // list.
            if (CollectionTypeInfoUtil.isList(info.getType())) {
                // replace a null list with an empty one
                Label end = new Label();
                emitter.emit(context.loc, Opcodes.DUP);
                emitter.emitJump(context.loc, Opcodes.IFNONNULL, end);
                emitter.emit(context.loc, Opcodes.POP);
                // For a for-each loop over an aggregate field, an empty query locator for the
                // element entity is used instead of a new list.
                if (listCreator.isPresent() && listCreator.get() == ListCreator.AGGREGATE_FIELD) {
                    String entityName = CollectionTypeInfoUtil.getElementType(info.getType()).getApexName();
                    emitter.push(context.loc, entityName);
                    emitter.emit(context.loc, DatabaseEmitMethods.GET_EMPTY_QUERY_LOCATOR);
                } else {
                    String bytecodeName = TypeEraser.eraseBytecodeName(info.getType());
                    // NEW, DUP and the constructor call leave one new empty list of the erased
                    // type on the stack.
                    emitter.emitType(context.loc, Opcodes.NEW, bytecodeName);
                    emitter.emit(context.loc, Opcodes.DUP);
                    emitter.emit(context.loc, ObjectEmitMethods.constructor(info.getType()));
                }
                emitter.emit(end);
            } else if (TypeInfoEquivalence.isEquivalent(info.getType(), TypeInfos.BOOLEAN)) {
                // replace a null Boolean with false
                emitter.emit(context.loc, Opcodes.DUP);
                Label end = new Label();
                emitter.emitJump(context.loc, Opcodes.IFNONNULL, end);
                emitter.emit(context.loc, Opcodes.POP);
                // A null Boolean field reads as a boxed false.
                emitter.push(context.loc, false);
                emitter.emitBox(TypeInfos.BOOLEAN);
                emitter.emit(end);
            }
        }
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // Dynamic fields supply their own load emitter; when it is null, nothing is emitted.
        if (info.getLoadEmitter() != null) {
            info.getLoadEmitter().emit(emitter, info, context);
        }
        return null;
    }
}
