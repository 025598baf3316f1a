package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;

import java.util.Map;

/** The type of a modifier keyword or annotation. */
public interface ModifierOrAnnotationTypeInfo extends TypeInfo {
    /** By case-insensitive name; empty for modifiers. */
    Map<String, AnnotationProperty> getProperties();

    /**
     * Says where the modifier or annotation may appear and what it conflicts with.
     */
    AnnotationRuleGroup getRuleGroup();

    /**
     * False for TestVisible and for modifiers built with opcode 0.
     */
    boolean isBytecodeVisible();
}
