/*
 * Types and emits a constructor-to-constructor call. validate sets the type to void first, checks
 * the arguments, requires an enclosing constructor and resolves a matching constructor on the
 * target type; getTargetType gives that target, and the super subclass overrides it. emit loads
 * the current object, then the arguments, then calls the resolved constructor.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Opcodes;

/** `this(args)` in a constructor: runs another constructor of the same class. */
public class ThisMethodCallExpression extends Expression {
    private final List<Expression> inputParameters;
    /**
     * Set by validate only when the call is inside a constructor and the target exists; otherwise
     * null.
     */
    private MethodInfo method;

    public ThisMethodCallExpression(AstNode parent, Expr.ThisMethodCallExpr expr) {
        this(parent, expr.loc, expr.inputParameters);
    }

    ThisMethodCallExpression(AstNode parent, Location loc, List<Expr> parameters) {
        super(parent, loc);
        inputParameters = children(parameters);
    }

    public Optional<MethodInfo> getMethod() {
        return Optional.ofNullable(method);
    }

    public int getNumParameters() {
        return inputParameters.size();
    }

    List<Expression> getInputParameters() {
        return inputParameters;
    }

    TypeInfo getTargetType() {
        return getDefiningType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            inputParameters.forEach(p -> p.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Set before any check, so the node has void type even when it is reported invalid.
        setType(TypeInfos.VOID);
        if (!validateOperands(symbols, scope, inputParameters)) {
            return;
        }
        // A missing enclosing method is rejected the same way as a method that is not a
        // constructor.
        if (scope.getMethod() == null || !scope.getMethod().getMethodInfo().isConstructor()) {
            markInvalid(scope, "invalid.constructor.call");
            return;
        }
        TypeInfo target = getTargetType();
        if (target == null) {
            markInvalid(scope, "no.super.type", getDefiningType().getApexName());
        } else {
            method = ExpressionUtil.findConstructor(scope, this, target, inputParameters);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Slot 0 holds the object under construction, the receiver the constructor call needs
        // below its arguments.
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        if (method != null) {
            ExpressionUtil.emitArguments(emitter, inputParameters, method);
            emitter.emit(loc, method.getAsmMethod());
        } else {
            // Without a resolved constructor, the no-argument <init> of the target is invoked and
            // the arguments are not pushed.
            emitter.emit(loc, method(Opcodes.INVOKESPECIAL, getTargetType().getBytecodeName(), "<init>", "()V"));
        }
    }
}
