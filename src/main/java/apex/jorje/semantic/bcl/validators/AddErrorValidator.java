/*
 * Validates a method call by finding the last variable in its reference chain and reporting an
 * error unless that variable is a regular, column-backed SObject field reached outside a SOQL
 * expression. The variable comes from the reference context's variable list. When that list is
 * empty, it comes from a walk of the dotted expression instead. GET_ERROR maps the variable to a
 * message, where an empty string means valid, and validate records any non-empty message on the
 * scope's errors.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

import java.util.Optional;

public class AddErrorValidator implements BuiltInMethodValidator {

    /**
     * Any Variable kind other than SObjectFieldInfo falls to _default and gets the not-a-field
     * message. An SObjectFieldInfo passes only when all three checks hold. For example, a REGULAR
     * column field on a plain reference yields an empty string, while the same field whose dotted
     * expression is a SOQL expression yields the scalar-field message.
     */
    private static final VariableVisitor<String, MethodCallExpression> GET_ERROR =
            new VariableVisitor.Default<String, MethodCallExpression>() {
                @Override
                public String _default(Variable info, MethodCallExpression expression) {
                    return I18nSupport.getLabel("method.invalid.add.error.not.sobject.field");
                }

                @Override
                public String visit(SObjectFieldInfo info, MethodCallExpression expression) {
                    boolean isDottedExpressionSoql = ExpressionUtil.isSoqlExpression(
                            expression.getReferenceContext().getDottedExpression());
                    if (!isDottedExpressionSoql
                            && info.getCategory() == SObjectFieldInfo.Category.REGULAR
                            && info.isColumnInfo()) {
                        // The empty string is the no-error signal that validate tests with
                        // isEmpty.
                        return "";
                    } else {
                        return I18nSupport.getLabel(
                            "method.invalid.add.error.not.sobject.scalar.field");
                    }
                }
    };

    /**
     * Stores the variable of each VariableExpression it finishes, so a later one replaces an
     * earlier one; getVariable starts it from an empty Optional.
     */
    private static final AstVisitor<ValueScope<Optional<Variable>>> GET_VARIABLE =
            new AstVisitor<ValueScope<Optional<Variable>>>() {
                @Override
                public void visitEnd(VariableExpression node,
                                     ValueScope<Optional<Variable>> scope) {
                    scope.setValue(Optional.of(node.getVariable()));
                }
    };

    private static final BuiltInMethodValidator INSTANCE = new AddErrorValidator();

    private AddErrorValidator() {}

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    private static Optional<Variable> getVariable(Expression expression) {
        return ValueScope.evaluate(expression, GET_VARIABLE, Optional.empty());
    }

    @Override
    public void validate(SymbolResolver symbols,
                         ValidationScope scope,
                         MethodCallExpression expression) {
        // Prefers the last variable already recorded in the reference context, and walks the
        // dotted expression only when that list is empty.
        Optional<Variable> lastVariable = expression
                .getReferenceContext().getVariables().isEmpty()
                ? getVariable(expression.getReferenceContext().getDottedExpression())
                : Optional.of(Iterables.getLast(
                        expression.getReferenceContext().getVariables()));
        if (lastVariable.isPresent()) {
            String message = lastVariable.get().accept(GET_ERROR, expression);
            if (!message.isEmpty()) {
                scope.getErrors().markInvalid(expression, message);
            }
        } else {
            // A call with no variable found at all is reported with the same not-a-field message
            // as a variable that is not an SObject field.
            scope.getErrors().markInvalid(expression,
                    I18nSupport.getLabel("method.invalid.add.error.not.sobject.field"));
        }
    }
}
