/*
 * Bundles the checks of one modifier or annotation type: the declaration kinds it may sit on,
 * plain rules that look at the other modifiers, and context rules that dispatch on the declaration
 * kind. Instances are built once through the nested Builder and cannot change afterwards. NONE has
 * no elements and no rules, so validating with it reports nothing.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/** The rules of one modifier or annotation type. */
public final class AnnotationRuleGroup {
    public static final AnnotationRuleGroup NONE = builder().build();

    private final Set<Element> elements;
    private final List<AnnotationRules.Rule> rules;
    private final List<AnnotationContextRule> contextRules;

    private AnnotationRuleGroup(Builder builder) {
        elements = builder.elements.build();
        rules = builder.rules.build();
        contextRules = builder.contextRules.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** No allowed elements means any. */
    public void validate(AnnotationContext context, ModifierOrAnnotationTypeInfo type) {
        // A wrong element reports one error and returns, skipping all other rules. For example, a
        // type allowed only on METHOD but used on a field yields modifier.not.allowed.on with its
        // Apex name and "field".
        if (!elements.isEmpty() && !elements.contains(context.getElement())) {
            context.addError(I18nSupport.getLabel("modifier.not.allowed.on", type.getApexName(), context.getElement()));
            return;
        }
        rules.forEach(rule -> rule.validate(context, context.getModifiers(), type.getApexName()));
        // Context rules run after all plain rules, each through the context's accept so that the
        // matching overload is called.
        contextRules.forEach(context::accept);
    }

    public static class Builder {
        private final ImmutableSet.Builder<Element> elements = ImmutableSet.builder();
        private final ImmutableList.Builder<AnnotationRules.Rule> rules = ImmutableList.builder();
        private final ImmutableList.Builder<AnnotationContextRule> contextRules = ImmutableList.builder();

        private Builder() {}

        public Builder setAllowedElements(Element... elements) {
            // Repeated calls accumulate, and duplicate elements collapse in the set.
            this.elements.add(elements);
            return this;
        }

        public Builder addRules(AnnotationRules.Rule... rules) {
            this.rules.add(rules);
            return this;
        }

        public Builder addContextRules(AnnotationContextRule... rules) {
            contextRules.add(rules);
            return this;
        }

        public AnnotationRuleGroup build() {
            return new AnnotationRuleGroup(this);
        }
    }
}
