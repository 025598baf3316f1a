/*
 * Static factories that build the AnnotationPropertyRule implementations used to check one
 * annotation parameter against an AnnotationContext. Problems are reported through the context's
 * errors. Each rule declares through getAllowedTypes which property types it applies to: string
 * rules and integer rules narrow this set, and the rest accept every type. Several rules leave
 * synthesized default parameters alone, detected either by a non-real location or by isDefault.
 * GatedRule wraps another rule and runs it only when its predicate on the access evaluator fails.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MoreSets;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public final class AnnotationPropertyRules {
    /**
     * Shared set of every property type, returned by rules whose check does not depend on the
     * value's type.
     */
    public static final ImmutableSet<AnnotationProperty.Type> ALL_TYPES_ALLOWED =
            ImmutableSet.copyOf(AnnotationProperty.Type.values());

    private AnnotationPropertyRules() {}

    public static AnnotationPropertyRule lessThanOrEqual(int value) {
        return new LessThanOrEqual(value);
    }

    public static AnnotationPropertyRule greaterThanOrEqual(int value) {
        return new GreaterThanOrEqual(value);
    }

    public static AnnotationPropertyRule validStrings(Set<String> values) {
        // Values are copied into a case-insensitive set, so validStrings of {"Foo"} accepts "foo".
        return new ValidStrings(MoreSets.toImmutableCaseInsensitiveSet(values));
    }

    public static AnnotationPropertyRule permGuardedString(String value, PlaceholderOrgPerm orgPerm) {
        return new PermGuardedString(value, orgPerm);
    }

    public static AnnotationPropertyRule permGuarded(PlaceholderOrgPerm orgPerm) {
        return new PermGuardedProperty(orgPerm);
    }

    public static AnnotationPropertyRule minVersion(Version version) {
        return new MinVersion(version);
    }

    public static AnnotationPropertyRule maxVersion(Version version) {
        return new MaxVersion(version);
    }

    public static AnnotationPropertyRule allowedElements(Element... elements) {
        // The linked set keeps the given order and drops duplicates; calling this with no elements
        // trips the constructor's assertion when assertions are enabled.
        return new AllowedElementsRule(MoreSets.newLinkedHashSet(elements));
    }

    public static AnnotationPropertyRule validApiVersion() {
        return new ValidApiVersion();
    }

    /**
     * When gate returns true for the access evaluator, the wrapped rule is skipped entirely.
     */
    public static AnnotationPropertyRule gatedRule(AnnotationPropertyRule rule, Predicate<AccessEvaluator> gate) {
        return new GatedRule(rule, gate);
    }

    public static AnnotationPropertyRule notAllowed() {
        return new NotAllowedRule();
    }

    private static class MinVersion implements AnnotationPropertyRule {
        private final Version version;

        private MinVersion(Version version) {
            this.version = version;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            return ALL_TYPES_ALLOWED;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            Version current = context.getVersion();
            // Only explicitly written parameters are checked, since defaults carry a non-real
            // location. With a minimum of v, any current version below v marks the parameter
            // invalid; v itself passes.
            if (Locations.isReal(parameter.getLoc()) && current.isLessThan(version)) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.min.version",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        version.getExternal()));
            }
        }
    }

    private static class MaxVersion implements AnnotationPropertyRule {
        private final Version version;

        private MaxVersion(Version version) {
            this.version = version;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            return ALL_TYPES_ALLOWED;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            Version current = context.getVersion();
            // Mirror of MinVersion: a current version above the maximum fails, an equal one
            // passes, and synthesized defaults are skipped.
            if (Locations.isReal(parameter.getLoc()) && current.isGreaterThan(version)) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.max.version",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        version.getExternal()));
            }
        }
    }

    private static class PermGuardedProperty implements AnnotationPropertyRule {
        private final PlaceholderOrgPerm orgPerm;

        private PermGuardedProperty(PlaceholderOrgPerm orgPerm) {
            this.orgPerm = orgPerm;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            return ALL_TYPES_ALLOWED;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            // A value equal to the property's default for the current version passes without the
            // permission. Both sides are compared as strings with exact case, so a default written
            // by hand also passes.
            if (parameter.getProperty().hasDefaultValue()) {
                final String defaultValue = parameter.getProperty().getDefaultValue().get(context.getVersion()).toString();
                final String value = parameter.getValueAsString();

                // Do nothing if the value equals the default
                if (Objects.equals(defaultValue, value)) {
                    return;
                }
            }

            // Reached when there is no default or the value differs from it; without the
            // permission the property is reported as not supported.
            if (!context.getSymbols().getAccessEvaluator().hasPermission(orgPerm)) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.not.supported",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType()));
            }
        }
    }

    private abstract static class StringRule implements AnnotationPropertyRule {
        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            // Limits string rules to STRING properties, where getStringValue is expected to hold
            // the value.
            return ImmutableSet.of(AnnotationProperty.Type.STRING);
        }
    }

    private static class ValidStrings extends StringRule {
        private final Set<String> values;

        private ValidStrings(Set<String> values) {
            this.values = values;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            String actual = parameter.getStringValue();
            // Membership uses the set passed in; through validStrings that set ignores case.
            if (!values.contains(actual)) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.bad.string.value",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        actual));
            }
        }
    }

    private static class PermGuardedString extends StringRule {
        private final String value;
        private final PlaceholderOrgPerm orgPerm;

        private PermGuardedString(String value, PlaceholderOrgPerm orgPerm) {
            this.value = value;
            this.orgPerm = orgPerm;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            String actual = parameter.getStringValue();

            // Only the single guarded value, matched ignoring case, is rejected, and only when the
            // permission is missing; every other string passes.
            if (!context.getSymbols().getAccessEvaluator().hasPermission(orgPerm) && value.equalsIgnoreCase(actual)) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.invalid.perm.value",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        actual));
            }
        }
    }

    private abstract static class IntegerRule implements AnnotationPropertyRule {
        /**
         * Bound shared by the integer comparison rules; subclasses read it through getValue.
         */
        private final int value;

        private IntegerRule(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            return ImmutableSet.of(AnnotationProperty.Type.INTEGER);
        }
    }

    private static class ValidApiVersion implements AnnotationPropertyRule {
        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            return ImmutableSet.of(AnnotationProperty.Type.INTEGER);
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();
            // A null result is treated as an unknown internal API version number and reported with
            // the raw integer.
            Version version = Version.fromInternal(actual);

            if (version == null) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.invalid.api.version",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        actual));
            }
        }
    }

    private static class LessThanOrEqual extends IntegerRule {
        private LessThanOrEqual(int value) {
            super(value);
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();
            // Inclusive upper bound: with a limit of 10, an actual of 10 passes and 11 is reported
            // with both numbers.
            if (actual > getValue()) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.less.than.or.equal",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        getValue(),
                                        actual));
            }
        }
    }

    private static class GreaterThanOrEqual extends IntegerRule {
        private GreaterThanOrEqual(int value) {
            super(value);
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();
            // Inclusive lower bound: with a limit of 1, an actual of 1 passes and 0 is reported.
            if (actual < getValue()) {
                context.getErrors()
                        .markInvalid(parameter,
                                I18nSupport.getLabel("annotation.property.greater.than.or.equal",
                                        parameter.getProperty().getName(),
                                        parameter.getAnnotationType(),
                                        getValue(),
                                        actual));
            }
        }
    }

    private static class NotAllowedRule implements AnnotationPropertyRule {
        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            return ALL_TYPES_ALLOWED;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            // Synthesized defaults are allowed through; any parameter written in source is
            // reported.
            if (!Locations.isReal(parameter.getLoc())) {
                return;
            }

            context.getErrors()
                    .markInvalid(parameter,
                            I18nSupport.getLabel("annotation.property.not.supported",
                                    parameter.getProperty().getName(),
                                    parameter.getAnnotationType()));
        }
    }

    private static class AllowedElementsRule implements AnnotationPropertyRule {
        private final Set<Element> elements;

        private AllowedElementsRule(Set<Element> elements) {
            assert !elements.isEmpty() : "illegal allowed elements rule";
            this.elements = elements;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            return ALL_TYPES_ALLOWED;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            // Uses isDefault rather than a location check to recognize synthesized parameters.
            if (parameter.isDefault()) {
                // Default values of annotations don't need to be validated
                return;
            }

            // The element being annotated comes from the context; the error is added through
            // context.addError instead of marking the parameter.
            if (!elements.contains(context.getElement())) {
                context.addError(I18nSupport.getLabel("annotation.property.is.not.allowed",
                        parameter.getProperty().getName(), parameter.getAnnotationType().getApexName(),
                        context.getElement()));
            }
        }
    }

    /**
     * A rule that will be disabled for orgs that have the desired access enabled.
     */
    private static class GatedRule implements AnnotationPropertyRule {
        /**
         * The wrapped rule; its own getAllowedTypes is not consulted here.
         */
        private final AnnotationPropertyRule rule;
        private final Predicate<AccessEvaluator> gate;

        private GatedRule(AnnotationPropertyRule rule, Predicate<AccessEvaluator> gate) {
            this.rule = rule;
            this.gate = gate;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            // Reports every type, not the wrapped rule's possibly narrower set.
            return ALL_TYPES_ALLOWED;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            // Inverted test: a passing gate disables the rule, a failing gate delegates to it
            // unchanged.
            if (!gate.test(context.getSymbols().getAccessEvaluator())) {
                rule.validate(context, parameter);
            }
        }
    }
}
