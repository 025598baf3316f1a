/*
 * Resolves and compiles a call whose last dotted name is the method. The constructor splits the
 * names into a receiver reference, made of all names but the last, and the method name. validate
 * checks the receiver and the arguments, then looks the method up on the receiver type and, for
 * unqualified calls, on each enclosing type in turn. It then applies the visibility and
 * static/instance rules and records the return type. emit depends on the method stored by
 * validate: it loads the receiver or an implicit this, then the arguments, invokes the erased
 * method, and casts the result back to the declared type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/** A call `a.b.m(args)`. */
public class MethodCallExpression extends Expression {
    private final ReferenceContext reference;
    private final Identifier name;
    private final List<Expression> inputParameters;
    /**
     * Set by validate and null until then, or when no method matches; emit reads it directly, so
     * it requires a successful validate first.
     */
    private MethodInfo method;

    public MethodCallExpression(AstNode parent, Expr.MethodCallExpr expr) {
        // The node's location is that of the method name, the last of the dotted names.
        super(parent, Iterables.getLast(expr.names).getLoc());
        name = Iterables.getLast(expr.names);
        // removeLast drops the method name, so the reference holds only the qualifier names in
        // front of it.
        reference = ReferenceExpression.create(this, ReferenceType.METHOD, expr.dottedExpr, MoreLists.removeLast(expr.names), name);
        inputParameters = children(expr.inputParameters);
    }

    public ReferenceContext getReferenceContext() {
        return reference;
    }

    public String getMethodName() {
        return name.getValue();
    }

    public List<Expression> getInputParameters() {
        return inputParameters;
    }

    public Optional<MethodInfo> getMethod() {
        return Optional.ofNullable(method);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            reference.getExpression().traverse(visitor, scope);
            inputParameters.forEach(p -> p.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Validates the receiver first and then the arguments in order; if any of them fails, no
        // method lookup happens.
        if (!validateOperands(symbols, scope, ImmutableList.<Expression>builder().add(reference.getExpression()).addAll(inputParameters).build())) {
            return;
        }
        TypeInfo type = reference.getType(this);
        method = ExpressionUtil.findMethod(getDefiningType(), type, name.getValue(), inputParameters);
        // An unqualified name may also be a static method of an enclosing type.
        boolean outer = false;
        // Only unqualified calls (context NONE) search outward, one enclosing type per step,
        // stopping at the first match. For example, calling m() inside inner type B of A, with m
        // declared only in A: the lookup on B fails, the loop finds m in A, and outer becomes
        // true.
        for (TypeInfo enclosing = type.getEnclosingType(); method == null && reference.getContext() == IdentifierContext.NONE
            && enclosing != null; enclosing = enclosing.getEnclosingType()) {
            method = ExpressionUtil.findMethod(getDefiningType(), enclosing, name.getValue(), inputParameters);
            outer = true;
        }
        if (method == null) {
            markInvalid(scope, "method.does.not.exist",
                ExpressionUtil.signature(name.getValue(), inputParameters), type.getApexName());
            return;
        }
        boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        IdentifierContext context = reference.getContext();
        // When checkVisible returns false, validate stops before setting a type or running the
        // method's validator.
        if (!ExpressionUtil.checkVisible(scope, this, method)) {
            return;
        } else if ((context == IdentifierContext.STATIC || outer) && !isStatic) {
            markInvalid(scope, "method.not.static", getMethodName());
        } else if (context == IdentifierContext.OBJECT && isStatic) {
            markInvalid(scope, "static.method.from.instance", getMethodName());
        } else if (context == IdentifierContext.NONE && !isStatic && scope.getMethod() != null
            && scope.getMethod().getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)) {
            markInvalid(scope, "method.not.static", getMethodName());
        }
        setType(method.getReturnType());
        // The method's own validator runs last, after the node has its type.
        if (method.getValidator() != null) {
            method.getValidator().validate(symbols, scope, this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A field's addError is a call on the record with the field's name.
        boolean fieldError = method.getValidator() == AddErrorValidator.get() && !reference.getContexts().isEmpty();
        if (fieldError) {
            // Clears emitLast on every reference context; this must happen before the receiver
            // expression is emitted below.
            reference.getContexts().forEach(context -> context.emitLast = false);
        }
        // The load visitor is in place only while the receiver is emitted. The finally block pops
        // it even if emission throws, which keeps the visitor stack balanced.
        emitter.getVariableVisitors().push(new VariableEmitLoadVisitor(this, emitter));
        try {
            reference.getExpression().emit(emitter);
        } finally {
            emitter.getVariableVisitors().pop();
        }
        boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        // An unqualified instance call loads local 0 (this) as the receiver, before the arguments
        // are pushed.
        if (!isStatic && reference.getContext() == IdentifierContext.NONE) {
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
        }
        ExpressionUtil.emitArguments(emitter, inputParameters, method);
        // A field addError invokes SObjectEmitMethods.ADD_ERROR; every other call uses the erased
        // signature of the resolved method.
        AsmMethod asmMethod = fieldError ? SObjectEmitMethods.ADD_ERROR : GenericTypeInfoFactory.erase(method).getAsmMethod();
        // super.m() runs the superclass's code, not the override.
        if (reference.getDottedExpression() instanceof SuperVariableExpression) {
            // The call is rebuilt as INVOKESPECIAL, keeping its owner, name and descriptor.
            asmMethod = new AsmMethod(Opcodes.INVOKESPECIAL, asmMethod.getOwner(), asmMethod.getName(), asmMethod.getDescriptor());
        }
        emitter.emit(loc, asmMethod);
        // A generic method's descriptor may return an erased type: the value has the declared one.
        String returned = Type.getReturnType(asmMethod.getDescriptor()).getDescriptor();
        if (returned.startsWith("L") && !returned.equals(getType().getTypeSignature())) {
            checkCast(emitter, loc, getType());
        }
    }
}
