/*
 * Validates a read against the node being checked and the method in scope, recording an error on
 * the scope and returning false when the read is illegal. Locals always pass. Properties need a
 * visible getter unless they are read inside their own accessors. _default checks private
 * visibility and rejects unqualified instance access from a static method. The store subclass
 * reuses check, currentMethod and fail.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

/** Checks a variable read (visibility, static context); false marks the node invalid. */
public class VariableValidateLoadVisitor extends VariableVisitor.Default<Boolean, VariableVisitor.Context> {
    private final ValidationScope scope;
    private final AstNode node;

    VariableValidateLoadVisitor(ValidationScope scope, AstNode node) {
        this.scope = scope;
        this.node = node;
    }

    public static VariableValidateLoadVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateLoadVisitor(scope, node);
    }

    @Override
    protected Boolean _default(Variable variable, Context context) {
        if (!isVisible(node.getDefiningType(), variable)) {
            return fail("variable.not.visible", variable);
        }
        MethodInfo method = currentMethod();
        // Only an unqualified name is tested. Reading instance field count bare inside a static
        // method fails, while obj.count, whose previous context is not NONE, passes this test.
        if (context.previous == IdentifierContext.NONE && !variable.getModifiers().has(ModifierTypeInfos.STATIC)
                && method != null && method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return fail("non.static.from.static.context", variable);
        }
        return true;
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return true;
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return check(info, info.getProperty().getGetter(), context);
    }

    /** Outside its own accessors a property needs a visible accessor. */
    Boolean check(StandardPropertyInfo info, MethodInfo accessor, Context context) {
        MethodInfo method = currentMethod();
        // Inside the property's own getter or setter the accessor check is bypassed. Elsewhere, a
        // null or invisible accessor fails with variable.not.visible. A pass still runs _default.
        return method != null && (method == info.getProperty().getGetter() || method == info.getProperty().getSetter())
                || accessor != null && isVisible(node.getDefiningType(), accessor)
                ? _default(info, context) : fail("variable.not.visible", info);
    }

    MethodInfo currentMethod() {
        // Returns null when the scope has no method, which turns off the static-context check.
        Method method = scope.getMethod();
        return method == null ? null : method.getMethodInfo();
    }

    boolean fail(String label, Variable variable) {
        // markInvalid records the message against the node; returning false lets callers use the
        // result directly as the check's outcome.
        scope.getErrors().markInvalid(node, I18nSupport.getLabel(label, variable.getName()));
        return false;
    }

    /** Private members are visible within their top-level type. */
    private static boolean isVisible(TypeInfo referencingType, Member member) {
        // A missing referencing or defining type, or a non-private member, counts as visible.
        // Otherwise the top-level bytecode names are compared ignoring case.
        if (referencingType == null || member.getDefiningType() == null
                || !member.getModifiers().has(ModifierTypeInfos.PRIVATE)) {
            return true;
        }
        return TypeInfoUtil.getTopLevel(referencingType).getBytecodeName()
                .equalsIgnoreCase(TypeInfoUtil.getTopLevel(member.getDefiningType()).getBytecodeName());
    }
}
