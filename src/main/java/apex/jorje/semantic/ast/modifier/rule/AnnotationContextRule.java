package apex.jorje.semantic.ast.modifier.rule;

/** A modifier check that depends on the declaration. */
public interface AnnotationContextRule {
    /**
     * One overload per context kind; AnnotationContext.accept picks which one runs.
     */
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
