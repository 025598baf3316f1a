package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Opcodes;

/** `this(args)` in a constructor: runs another constructor of the same class. */
public class ThisMethodCallExpression extends Expression {
    private final Location loc;
    private final List<Expression> inputParameters;
    private MethodInfo method;

    public ThisMethodCallExpression(AstNode parent, Expr.ThisMethodCallExpr expr) {
        this(parent, expr.loc, expr.inputParameters);
    }

    ThisMethodCallExpression(AstNode parent, Location loc, List<apex.jorje.data.ast.Expr> parameters) {
        super(parent);
        this.loc = loc;
        inputParameters = parameters.stream()
            .map(e -> AstNodes.get().create(this, e))
            .collect(ImmutableList.toImmutableList());
    }

    public Optional<MethodInfo> getMethod() {
        return Optional.ofNullable(method);
    }

    public int getNumParameters() {
        return inputParameters.size();
    }

    public List<Expression> getInputParameters() {
        return inputParameters;
    }

    /** The class whose constructor is run. */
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
        ExpressionUtil.validateAll(symbols, scope, inputParameters);
        setType(TypeInfos.VOID);
        if (!ExpressionUtil.isValid(scope, inputParameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        if (scope.getMethod() == null || !scope.getMethod().getMethodInfo().isConstructor()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.call"));
            return;
        }
        TypeInfo target = getTargetType();
        if (target == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", getDefiningType().getApexName()));
            return;
        }
        method = ExpressionUtil.findMethod(getDefiningType(), target, "<init>", inputParameters);
        if (method != null && !TypeInfoEquivalence.isEquivalent(method.getDefiningType(), target)) {
            method = null;
        }
        // A class declaring no constructor has the implicit one without parameters.
        if (method == null && (!inputParameters.isEmpty() || !target.methods().get("<init>").isEmpty())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("constructor.not.defined",
                ExpressionUtil.signature(target.getApexName(), inputParameters)));
        } else if (method != null) {
            ExpressionUtil.checkVisible(scope, this, method);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        if (method != null) {
            ExpressionUtil.emitArguments(emitter, inputParameters, method);
            emitter.emit(loc, method.getAsmMethod());
        } else {
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKESPECIAL, getTargetType().getBytecodeName(), "<init>", "()V"));
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
