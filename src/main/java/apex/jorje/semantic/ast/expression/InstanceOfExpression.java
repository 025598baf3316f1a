package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/** `x instanceof T`: tests the value's class (type arguments are not checked). */
public class InstanceOfExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    private final Expression expression;
    private TypeInfo instanceOfType;

    public InstanceOfExpression(AstNode parent, Expr.InstanceOf expr) {
        super(parent);
        loc = expr.loc;
        typeRef = expr.type;
        expression = AstNodes.get().create(this, expr.expr);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public TypeInfo getInstanceOfType() {
        return instanceOfType;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        setType(TypeInfos.BOOLEAN);
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unresolved.type", typeRef));
            return;
        }
        instanceOfType = type;
        if (!ExpressionUtil.isValid(scope, expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo from = expression.getType();
        if (!ExpressionUtil.canAssign(getDefiningType(), type, from) && !ExpressionUtil.canAssign(getDefiningType(), from, type)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("incompatible.instanceof", from.getApexName(), type.getApexName()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        emitter.emitType(loc, Opcodes.INSTANCEOF, TypeEraser.eraseBytecodeName(instanceOfType));
        emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;"));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
