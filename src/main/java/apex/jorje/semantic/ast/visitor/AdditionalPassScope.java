package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

/** Scope of a validation pass after the main one. */
public class AdditionalPassScope extends ValidationScope {
    public AdditionalPassScope(Errors errors) {
        // Only the errors are carried. The second ValidationScope argument is always null here.
        super(errors, null);
    }
}
