/*
 * Visits a type and answers true when it carries the Deprecated annotation and belongs to a
 * namespace other than the given one. Generic types are judged by their type arguments only.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Objects;

/** Whether a type (or type argument) is @Deprecated and from another namespace. */
public class IsTypeDeprecated extends TypeInfoVisitor.Default<Boolean> {
    private final Namespace namespace;

    public IsTypeDeprecated(Namespace namespace) {
        this.namespace = namespace;
    }

    @Override
    protected Boolean _default(TypeInfo type) {
        // Objects.equals also matches two null namespaces, so such a type counts as local and is
        // not flagged.
        return type.getModifiers().has(AnnotationTypeInfos.DEPRECATED) && !Objects.equals(namespace, type.getNamespace());
    }

    @Override
    public Boolean visit(GenericTypeInfo type) {
        // The generic's own modifiers are not checked. With no type arguments the result is false,
        // and one flagged argument is enough to make it true.
        return type.getTypeArguments().stream().anyMatch(argument -> argument.accept(this));
    }

    /** A modifier type refuses to give its modifiers. */
    @Override
    public Boolean visit(ModifierTypeInfo type) {
        return false;
    }
}
