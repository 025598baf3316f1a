package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

/**
 * The scope of a validation pass run after the main one, over an already validated tree.
 */
public class AdditionalPassScope extends ValidationScope {
    public AdditionalPassScope(Errors errors) {
        super(errors, null);
    }
}
