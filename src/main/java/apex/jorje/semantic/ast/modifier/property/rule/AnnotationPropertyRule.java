/*
 * Contract for checking a single annotation parameter: getAllowedTypes states which property types
 * the rule applies to, and validate reports problems through the given context.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.symbol.type.AnnotationProperty;

import java.util.Set;

/** A check on one annotation parameter. */
public interface AnnotationPropertyRule {
    Set<AnnotationProperty.Type> getAllowedTypes();

    void validate(AnnotationContext context, AnnotationParameter parameter);
}
