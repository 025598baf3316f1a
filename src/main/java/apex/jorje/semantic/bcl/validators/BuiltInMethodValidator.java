package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** Extra checks on a call of a particular built-in method, run once the call is resolved. */
public interface BuiltInMethodValidator {
    /**
     * The scope offers getErrors for reporting, and getMethod or isTestMethod for context.
     */
    void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression);
}
