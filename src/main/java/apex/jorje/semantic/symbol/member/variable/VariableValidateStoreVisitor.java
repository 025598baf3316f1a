package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Checks a write of a variable: the read checks, plus that a final variable is written only where
 * it is declared (or, for a final field, in a constructor of its type), and that trigger context
 * variables are not written.
 */
public class VariableValidateStoreVisitor extends VariableValidateLoadVisitor {
    private VariableValidateStoreVisitor(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        super(symbols, scope, node);
    }

    public static VariableValidateStoreVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateStoreVisitor(symbols, scope, node);
    }

    @Override
    protected Boolean _default(Variable variable, Context context) {
        if (!super._default(variable, context)) {
            return false;
        }
        if (variable.getModifiers().has(ModifierTypeInfos.FINAL) && !context.isInitialStore) {
            Method method = scope.getMethod();
            boolean inConstructor = method != null && method.getMethodInfo() != null
                    && method.getMethodInfo().isConstructor()
                    && method.getMethodInfo().getDefiningType() == variable.getDefiningType();
            if (!inConstructor) {
                return fail("final.variable.assignment", variable);
            }
        }
        return true;
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return info.getModifiers().has(ModifierTypeInfos.FINAL) && !context.isInitialStore
                ? fail("final.variable.assignment", info)
                : true;
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return fail("trigger.variable.assignment", info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return fail("trigger.variable.assignment", info);
    }
}
