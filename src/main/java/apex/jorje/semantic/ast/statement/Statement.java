/*
 * Base for every statement node. Each statement keeps its parent and source location. Its shared
 * helpers check and emit conditions, look up types, run validation inside a local scope, and
 * declare locals. They also walk up the parent chain to find the enclosing loop or the try blocks
 * that a jump leaves; these walks stop at the first ancestor that is not a Statement.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** Base statement node; jumps find their loop and the try blocks they leave via the parent chain. */
public abstract class Statement implements AstNode {
    /**
     * A shared empty statement: its null parent makes getDefiningType return null, and NO makes it
     * complete normally.
     */
    public static final Statement NOOP = new SimpleStatement(null, SimpleStatement.Returnable.NO);

    protected final AstNode parent;
    final Location loc;

    Statement(AstNode parent, Location loc) {
        this.parent = parent;
        this.loc = loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return parent == null ? null : parent.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /** False when it always leaves by return, break or continue. */
    public boolean completesNormally() {
        return true;
    }

    static void validateCondition(SymbolResolver symbols, ValidationScope scope, Expression condition) {
        condition.validate(symbols, scope);
        // A condition is type-checked only if it validated, so one fault does not also produce a
        // condition-type error.
        if (!scope.getErrors().isInvalid(condition)
                && !TypeInfoEquivalence.isEquivalent(condition.getType(), TypeInfos.BOOLEAN)) {
            scope.getErrors().markInvalid(condition,
                    I18nSupport.getLabel("invalid.condition.type", condition.getType()));
        }
    }

    TypeInfo lookupType(SymbolResolver symbols, ValidationScope scope, TypeRef typeRef) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        // The unresolved type is still returned; callers check isResolved before using it.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, typeRef.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", typeRef));
        }
        return type;
    }

    static <S, N> List<N> createAll(List<S> sources, Function<S, N> factory) {
        // Null sources are dropped before mapping; Guava's immutable collector rejects null
        // elements, so the factory must not return null.
        return AstNodes.filterNotNull(sources).stream().map(factory).collect(ImmutableList.toImmutableList());
    }

    static void emitCondition(Emitter emitter, Expression condition, Label whenFalse) {
        ExpressionUtil.emitCondition(emitter, condition);
        // IFEQ jumps when the value is 0, that is, when the Boolean condition is false; a true
        // condition falls through.
        emitter.emitJump(condition.getLoc(), Opcodes.IFEQ, whenFalse);
    }

    static void inLocalScope(SymbolResolver symbols, Runnable body) {
        symbols.pushLocalScope();
        // The finally pops the scope even when validation throws, keeping pushes and pops
        // balanced.
        try {
            body.run();
        } finally {
            symbols.popLocalScope();
        }
    }

    /** Null when the name is invalid or taken. */
    static LocalInfo declareLocal(SymbolResolver symbols, ValidationScope scope, AstNode node, Identifier name, TypeInfo type) {
        Errors errors = scope.getErrors();
        errors.addIfError(node, name.getLoc(), IdentifierValidator.get().validate(
                node.getDefiningType(), name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
        // This also returns null when the node was already marked invalid before this call.
        if (errors.isInvalid(node)) {
            return null;
        }
        LocalInfo local = LocalInfo.builder().setName(name.getValue()).setType(type)
                .setDefiningType(node.getDefiningType()).setLoc(name.getLoc()).build();
        // The resolver signals a name clash by returning false; the duplicate is reported at the
        // name's location.
        if (!symbols.declareLocal(local)) {
            errors.markInvalid(node, name.getLoc(), I18nSupport.getLabel("duplicate.variable", name.getValue()));
            return null;
        }
        return local;
    }

    LocalInfo hiddenLocal(String name) {
        // The local is typed Object and is not declared with the resolver here; its users only ask
        // it for a slot.
        return LocalInfo.builder().setName(name).setType(TypeInfos.OBJECT).setLoc(loc).build();
    }

    /** Finally blocks a jump to target (null: out of the method) leaves, innermost first. */
    void emitFinallyBlocksUpTo(Emitter emitter, Statement target) {
        Label resume = new Label();
        AstNode child = this;
        // Example: a break in a try inside a loop visits the try, runs its finally, and stops at
        // the loop; a return keeps going until the parent is no longer a Statement.
        for (AstNode node = parent; node instanceof Statement && node != target; node = ((Statement) node).parent) {
            if (node instanceof TryCatchFinallyBlockStatement tryStatement) {
                // child tells the try which of its parts the jump comes from; every finally
                // emitted on this walk shares the resume label.
                tryStatement.emitFinallyLeaving(emitter, child, resume);
            }
            child = node;
        }
        emitter.emit(resume);
    }

    LoopStatement getEnclosingLoop() {
        for (AstNode node = parent; node instanceof Statement; node = ((Statement) node).parent) {
            if (node instanceof LoopStatement loop) {
                return loop;
            }
        }
        return null;
    }
}
