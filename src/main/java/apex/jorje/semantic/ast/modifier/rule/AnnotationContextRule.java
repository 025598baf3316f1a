package apex.jorje.semantic.ast.modifier.rule;

/**
 * A check of a modifier or annotation that depends on the kind of declaration it is written on.
 */
public interface AnnotationContextRule {
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
