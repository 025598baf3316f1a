/*
 * Validates a write by running the read checks first and then the write rules. Final variables may
 * be assigned only on an initial store. Constructors of the defining type skip the final check.
 * Trigger fields and properties always fail.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/** Checks a variable write: the read checks plus final and trigger-variable rules. */
public class VariableValidateStoreVisitor extends VariableValidateLoadVisitor {
    private VariableValidateStoreVisitor(ValidationScope scope, AstNode node) {
        super(scope, node);
    }

    public static VariableValidateStoreVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateStoreVisitor(scope, node);
    }

    @Override
    protected Boolean _default(Variable variable, Context context) {
        if (!super._default(variable, context)) {
            return false;
        }
        MethodInfo method = currentMethod();
        // Inside a constructor whose defining type is the variable's own, the final check is
        // skipped; elsewhere checkFinal decides.
        return method != null && method.isConstructor() && method.getDefiningType() == variable.getDefiningType()
                || checkFinal(variable, context);
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return checkFinal(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return check(info, info.getProperty().getSetter(), context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return fail("trigger.variable.assignment", info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return fail("trigger.variable.assignment", info);
    }

    private boolean checkFinal(Variable variable, Context context) {
        // A non-final variable or an initial store passes; otherwise the error is recorded and
        // false is returned.
        return !variable.getModifiers().has(ModifierTypeInfos.FINAL) || context.isInitialStore
                || fail("final.variable.assignment", variable);
    }
}
