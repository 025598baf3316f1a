/*
 * Factories for rules about modifiers that occur together. Each rule is returned as a lambda that
 * checks a ModifierGroup and reports through the context under the checked type's name.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Joiner;

import java.util.Arrays;

/** Which other modifiers a modifier needs or excludes. */
public final class AnnotationRules {
    private AnnotationRules() {}

    public interface Rule {
        void validate(AnnotationContext context, ModifierGroup modifiers, String name);
    }

    public static Rule requiredAnyModifier(ModifierOrAnnotationTypeInfo... required) {
        return (context, modifiers, name) -> {
            // Gives one error when none of the listed types is present, for example when global or
            // public is required on a private member. With an empty list noneMatch is true, so the
            // rule always errors.
            if (Arrays.stream(required).noneMatch(modifiers::has)) {
                context.addError(I18nSupport.getLabel("modifier.requires", name, Joiner.on(", ").join(required)));
            }
        };
    }

    public static Rule notAllowedWith(ModifierOrAnnotationTypeInfo... excluded) {
        return (context, modifiers, name) -> {
            // Each excluded type that is present gives its own error, so two conflicts yield two
            // errors.
            for (ModifierOrAnnotationTypeInfo other : excluded) {
                if (modifiers.has(other)) {
                    context.addError(I18nSupport.getLabel("modifier.not.allowed.with", name, other));
                }
            }
        };
    }
}
