/*
 * Describes one property an annotation accepts: its name, value type, whether it is required, an
 * optional default that may vary by version, and the rules checked against it. Values are fixed at
 * construction by code in this package.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRule;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** A named annotation property, e.g. {@code cacheable} of {@code @AuraEnabled}. */
public final class AnnotationProperty {
    private final String name;
    private final Type type;
    private final boolean required;
    private final DefaultValue defaultValue;
    private final List<AnnotationPropertyRule> rules;

    AnnotationProperty(String name, Type type, boolean required, DefaultValue defaultValue,
            AnnotationPropertyRule... rules) {
        this.name = name;
        this.type = type;
        this.required = required;
        this.defaultValue = defaultValue;
        // Copied into an immutable list; a null rule is rejected.
        this.rules = ImmutableList.copyOf(rules);
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean hasDefaultValue() {
        // A null default means none, so check this before calling getDefaultValue.
        return defaultValue != null;
    }

    public DefaultValue getDefaultValue() {
        return defaultValue;
    }

    public boolean shouldEmit() {
        // Always true in this class.
        return true;
    }

    public List<AnnotationPropertyRule> getRules() {
        return rules;
    }

    public enum Type {
        BOOLEAN, STRING, INTEGER
    }

    /** May differ by version. */
    public interface DefaultValue {
        Object get(Version version);
    }
}
