package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRule;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A named property of an annotation (e.g. {@code cacheable} of {@code @AuraEnabled}): its value
 * type, whether it is required, its default and the rules its values must pass.
 */
public final class AnnotationProperty {
    private final String name;
    private final Type type;
    private final boolean required;
    private final List<AnnotationPropertyRule> rules;

    AnnotationProperty(String name, Type type, boolean required, AnnotationPropertyRule... rules) {
        this.name = name;
        this.type = type;
        this.required = required;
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

    /**
     * No standard property has a default yet, so parameters are only the ones written in source.
     */
    public boolean hasDefaultValue() {
        return false;
    }

    public DefaultValue getDefaultValue() {
        return null;
    }

    /** Whether a parameter of this property is written into the class file with its annotation. */
    public boolean shouldEmit() {
        return true;
    }

    public List<AnnotationPropertyRule> getRules() {
        return rules;
    }

    public enum Type {
        BOOLEAN, STRING, INTEGER
    }

    /** A property's default, which may differ by the version of the annotated code. */
    public interface DefaultValue {
        Object get(Version version);
    }
}
