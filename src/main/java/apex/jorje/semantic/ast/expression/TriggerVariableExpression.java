package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.TriggerEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * `Trigger.x`: a value of the running trigger's context (new, old, newMap, oldMap, size, isInsert
 * ...), read through the context's getter `getX`. Records are of the trigger's SObject type
 * inside a trigger, SObject elsewhere.
 */
public class TriggerVariableExpression extends Expression {
    private final Location loc;
    private final Identifier variable;

    public TriggerVariableExpression(AstNode parent, Expr.TriggerVariableExpr expr) {
        super(parent);
        loc = expr.loc;
        variable = expr.variable;
    }

    public String getName() {
        return variable.getValue();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = typeOf(getName(), scope);
        if (type == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.variable", getName()));
            return;
        }
        setType(type);
    }

    /** The type of a trigger variable; null for an unknown name. */
    static TypeInfo typeOf(String name, ValidationScope scope) {
        UserTrigger trigger = scope.find(UserTrigger.class);
        TypeInfo target = trigger != null && trigger.getTargetType() != null ? trigger.getTargetType() : TypeInfos.SOBJECT;
        switch (name.toLowerCase()) {
            case "new":
            case "old":
                return GenericTypeInfoFactory.createList(target);
            case "newmap":
            case "oldmap":
                return GenericTypeInfoFactory.createMap(TypeInfos.ID, target);
            case "size":
                return TypeInfos.INTEGER;
            case "isinsert":
            case "isupdate":
            case "isdelete":
            case "isundelete":
            case "isbefore":
            case "isafter":
            case "isexecuting":
                return TypeInfos.BOOLEAN;
            default:
                return null;
        }
    }

    /** Pushes the value of a trigger variable of the given type. */
    static void emitGet(Emitter emitter, Location loc, String name, TypeInfo type) {
        emitter.emit(loc, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
        emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, TriggerEmitMethods.TRIGGER_CONTEXT,
            "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1), "()" + type.getTypeSignature()));
    }

    @Override
    public void emit(Emitter emitter) {
        emitGet(emitter, loc, getName(), getType());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
