/*
 * Compiles a for-each loop into iterator bytecode. validate runs within a local scope: it decides
 * whether the loop runs in batch mode and checks the element type against the loop variable. emit
 * then gets an iterator, loops while hasNext is true, casts each next element to the variable's
 * type and runs the body. emit reads the batch flag and the types that validate set, so validate
 * must come first.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/** A for-each over a List or Set; a query loop with a list variable gets all rows at once. */
public class ForEachStatement extends LoopStatement {
    private static final AsmMethod ITERATOR =
            new AsmMethod(Opcodes.INVOKEINTERFACE, "java/lang/Iterable", "iterator", "()Ljava/util/Iterator;");
    private static final AsmMethod HAS_NEXT =
            new AsmMethod(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z");
    private static final AsmMethod NEXT =
            new AsmMethod(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;");
    /**
     * Makes the whole query result the only element of a one-item list, so a batch loop's body
     * runs once with every row.
     */
    private static final AsmMethod SINGLETON_LIST =
            new AsmMethod(Opcodes.INVOKESTATIC, "java/util/Collections", "singletonList", "(Ljava/lang/Object;)Ljava/util/List;");

    private final ForEachInitFactory.ForEachVariable variable;
    private final Expression iterable;
    /**
     * Not declared with the symbol resolver; emit only asks it for the slot that keeps the
     * iterator between passes.
     */
    private final LocalInfo iterator;
    private ListCreator listCreator;
    private boolean batch;

    public ForEachStatement(AstNode parent, Stmnt.ForLoop stmnt) {
        super(parent, stmnt);
        ForControl.EnhancedForControl forControl = (ForControl.EnhancedForControl) stmnt.forControl;
        variable = ForEachInitFactory.create(this, forControl);
        iterable = AstNodes.get().create(this, forControl.iterable);
        iterator = hiddenLocal("$iterator");
    }

    public ListCreator getListCreator() {
        return listCreator;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            variable.declaration.traverse(visitor, scope);
            variable.expression.traverse(visitor, scope);
            iterable.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        iterable.validate(symbols, scope);
        // An iterable that is a variable for an aggregate SObject field gets AGGREGATE_FIELD;
        // every other iterable, query expressions included, gets EXPRESSION.
        listCreator = iterable instanceof VariableExpression variableExpression
                && variableExpression.getVariable() instanceof SObjectFieldInfo field
                && field.getCategory() == SObjectFieldInfo.Category.AGGREGATE
                ? ListCreator.AGGREGATE_FIELD : ListCreator.EXPRESSION;
        // The loop variable is declared in a pushed scope, so its name is gone after the loop; the
        // body is validated inside that scope so it can see the variable.
        inLocalScope(symbols, () -> {
            variable.declaration.validate(symbols, scope);
            if (!scope.getErrors().isInvalid(variable.declaration)) {
                variable.expression.validate(symbols, scope);
            }
            if (!scope.getErrors().isInvalid(iterable) && !scope.getErrors().isInvalid(variable.declaration)
                    && !scope.getErrors().isInvalid(variable.expression)) {
                TypeInfo type = iterable.getType();
                // Batch mode means a query whose type equals the loop variable's own type, such as
                // a list variable given a list-typed query; it binds all rows in one pass instead
                // of one row at a time.
                batch = ExpressionUtil.isSoqlExpression(iterable)
                        && TypeInfoEquivalence.isEquivalent(type, variable.expression.getType());
                // Outside batch mode the iterable must be a List or Set, and its first type
                // argument, the element type, must be assignable to the loop variable.
                if (!batch && type.getBasicType() != BasicType.LIST && type.getBasicType() != BasicType.SET) {
                    scope.getErrors().markInvalid(iterable, I18nSupport.getLabel("invalid.loop.type", type));
                } else if (!batch && !ExpressionUtil.canAssign(getDefiningType(), type.getTypeArguments().get(0),
                        variable.expression.getType())) {
                    scope.getErrors().markInvalid(variable.expression,
                            I18nSupport.getLabel("invalid.loop.variable.type", type.getTypeArguments().get(0)));
                }
            }
            statement.validate(symbols, scope);
        });
    }

    @Override
    public void emit(Emitter emitter) {
        newLabels();
        variable.declaration.emit(emitter);
        iterable.emit(emitter);
        if (batch) {
            emitter.emit(loc, SINGLETON_LIST);
        }
        emitter.emit(loc, ITERATOR);
        int slot = iterator.getPosition(emitter);
        emitter.emitVar(loc, Opcodes.ASTORE, slot);
        // continueLabel sits on the hasNext test, so a continue fetches the next element instead
        // of restarting the iterator.
        emitter.emit(continueLabel);
        emitter.emitVar(loc, Opcodes.ALOAD, slot);
        emitter.emit(loc, HAS_NEXT);
        // IFEQ leaves the loop when hasNext returns false, the int 0.
        emitter.emitJump(loc, Opcodes.IFEQ, breakLabel);
        emitter.emitVar(loc, Opcodes.ALOAD, slot);
        emitter.emit(loc, NEXT);
        // next returns Object, so the cast restores the variable's type before variable.expression
        // is emitted with that value on the stack.
        emitter.emitType(loc, Opcodes.CHECKCAST, variable.expression.getType());
        variable.expression.emit(emitter);
        statement.emit(emitter);
        emitter.emitJump(loc, Opcodes.GOTO, continueLabel);
        emitter.emit(breakLabel);
    }
}
