/*
 * Handles the Trigger context variables. typeOf maps a name, ignoring case, to its type using the
 * enclosing trigger's target SObject, and it is shared with the special static Trigger names.
 * validate reports unknown names. emitGet fetches the trigger instance and calls the getter named
 * after the variable, so emit needs the type set by validate.
 */
package apex.jorje.semantic.ast.expression;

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

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.objectweb.asm.Opcodes;

/** `Trigger.x`, read through getter `getX`. */
public class TriggerVariableExpression extends Expression {
    /**
     * Lowercase, since typeOf compares the lowercased name.
     */
    private static final Set<String> FLAGS = ImmutableSet.of("isinsert", "isupdate", "isdelete", "isundelete", "isbefore", "isafter", "isexecuting");

    private final String name;

    public TriggerVariableExpression(AstNode parent, Expr.TriggerVariableExpr expr) {
        super(parent, expr.loc);
        name = expr.variable.getValue();
    }

    public String getName() {
        return name;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = typeOf(name, scope);
        if (type == null) {
            markInvalid(scope, "invalid.trigger.variable", name);
            return;
        }
        setType(type);
    }

    /** Null for an unknown name. */
    static TypeInfo typeOf(String name, ValidationScope scope) {
        UserTrigger trigger = scope.find(UserTrigger.class);
        // Outside a trigger, or with no target type, the lists and maps hold plain SObject.
        TypeInfo target = trigger != null && trigger.getTargetType() != null ? trigger.getTargetType() : TypeInfos.SOBJECT;
        String lower = name.toLowerCase();
        // Example: in a trigger on Account, new and old give a list of Account, newMap and oldMap
        // give a map from Id to Account, and size gives Integer.
        return lower.equals("new") || lower.equals("old") ? GenericTypeInfoFactory.createList(target)
            : lower.equals("newmap") || lower.equals("oldmap") ? GenericTypeInfoFactory.createMap(TypeInfos.ID, target)
            : lower.equals("size") ? TypeInfos.INTEGER
            : FLAGS.contains(lower) ? TypeInfos.BOOLEAN
            : null;
    }

    static void emitGet(Emitter emitter, Location loc, String name, TypeInfo type) {
        emitter.emit(loc, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
        // The getter name upper-cases only the first letter of the name as written, so
        // Trigger.newMap calls getNewMap while Trigger.NEWMAP calls getNEWMAP. The descriptor
        // takes no arguments and returns the type's signature.
        emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, TriggerEmitMethods.TRIGGER_CONTEXT,
            "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1), "()" + type.getTypeSignature()));
    }

    @Override
    public void emit(Emitter emitter) {
        emitGet(emitter, loc, name, getType());
    }
}
