/*
 * Defines each standard annotation as a constant built once when the class loads. Most go through
 * create, which pairs an annotation name with an AnnotationRuleGroup (the elements it may sit on,
 * plus any extra rules) and its properties, while group, property and jsonAccessProperty build
 * those pieces. TEST_VISIBLE alone is built directly so it can be marked not bytecode visible,
 * because create never calls setNotBytecodeVisible.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRule;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRules;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRules;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.ReadOnlyContextRule;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableSet;

import static apex.jorje.semantic.ast.modifier.rule.Element.CLASS;
import static apex.jorje.semantic.ast.modifier.rule.Element.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.Element.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.Element.PROPERTY;
import static apex.jorje.semantic.symbol.type.AnnotationProperty.Type.BOOLEAN;
import static apex.jorje.semantic.symbol.type.AnnotationProperty.Type.STRING;

/** The standard annotations. */
public final class AnnotationTypeInfos {
    /**
     * The scope property accepts only the string "global", and its minVersion rule ties it to
     * Version.V238 and later; cacheable and continuation are plain booleans with no rules.
     */
    public static final StandardAnnotationTypeInfo AURA_ENABLED = create("AuraEnabled", group(METHOD, FIELD, PROPERTY),
            property("cacheable", BOOLEAN), property("continuation", BOOLEAN), property("scope", STRING,
                    AnnotationPropertyRules.validStrings(ImmutableSet.of("global")),
                    AnnotationPropertyRules.minVersion(Version.V238)));
    /**
     * AnnotationRuleGroup.NONE is used here instead of group(), so no element list is set;
     * NAMESPACE_ACCESSIBLE, SUPPRESS_WARNINGS and TEST_VISIBLE do the same.
     */
    public static final StandardAnnotationTypeInfo DEPRECATED = create("Deprecated", AnnotationRuleGroup.NONE);
    /**
     * The limits property is gated by permGuarded on PlaceholderOrgPerm.FUTURE_LIMITS, while
     * callout has no rule.
     */
    public static final StandardAnnotationTypeInfo FUTURE =
            create("Future", group(METHOD), property("callout", BOOLEAN),
                    property("limits", STRING, AnnotationPropertyRules.permGuarded(PlaceholderOrgPerm.FUTURE_LIMITS)));
    /**
     * The five HTTP verb annotations differ only in name: each may sit only on a method and has no
     * properties.
     */
    public static final StandardAnnotationTypeInfo HTTP_DELETE = create("HttpDelete", group(METHOD));
    public static final StandardAnnotationTypeInfo HTTP_GET = create("HttpGet", group(METHOD));
    public static final StandardAnnotationTypeInfo HTTP_PATCH = create("HttpPatch", group(METHOD));
    public static final StandardAnnotationTypeInfo HTTP_POST = create("HttpPost", group(METHOD));
    public static final StandardAnnotationTypeInfo HTTP_PUT = create("HttpPut", group(METHOD));
    public static final StandardAnnotationTypeInfo INVOCABLE_METHOD = create("InvocableMethod", group(METHOD),
            property("label", STRING), property("description", STRING), property("category", STRING),
            property("callout", BOOLEAN), property("configurationEditor", STRING), property("iconName", STRING));
    public static final StandardAnnotationTypeInfo INVOCABLE_VARIABLE = create("InvocableVariable",
            group(FIELD, PROPERTY), property("label", STRING), property("description", STRING),
            property("required", BOOLEAN), property("placeholderText", STRING));
    /**
     * SeeAllData is built with the full constructor because it needs a Version predicate as its
     * fourth argument; every other property in this class passes null there.
     */
    public static final StandardAnnotationTypeInfo IS_TEST = create("IsTest", group(CLASS, METHOD),
            // Before API 24.0 tests saw all org data.
            new AnnotationProperty("SeeAllData", BOOLEAN, false, version -> version.isLessThan(Version.V176)),
            property("isParallel", BOOLEAN), property("OnInstall", BOOLEAN));
    public static final StandardAnnotationTypeInfo JSON_ACCESS = create("JsonAccess", group(CLASS),
            jsonAccessProperty("serializable"), jsonAccessProperty("deserializable"));
    public static final StandardAnnotationTypeInfo NAMESPACE_ACCESSIBLE =
            create("NamespaceAccessible", AnnotationRuleGroup.NONE);
    /**
     * The group is built by hand here because, besides the METHOD restriction, it adds
     * ReadOnlyContextRule as a context rule, which group cannot express.
     */
    public static final StandardAnnotationTypeInfo READ_ONLY = create("ReadOnly",
            AnnotationRuleGroup.builder().setAllowedElements(METHOD).addContextRules(ReadOnlyContextRule.get()).build(),
            property("useReplica", STRING));
    /**
     * The added rule requires static among the method's modifiers; reading
     * ModifierTypeInfos.STATIC here makes ModifierTypeInfos initialize before this constant is
     * built.
     */
    public static final StandardAnnotationTypeInfo REMOTE_ACTION = create("RemoteAction", AnnotationRuleGroup.builder()
            .setAllowedElements(METHOD)
            .addRules(AnnotationRules.requiredAnyModifier(ModifierTypeInfos.STATIC))
            .build());
    /**
     * urlMapping is the only property in this class built with true as its third constructor
     * argument.
     */
    public static final StandardAnnotationTypeInfo REST_RESOURCE = create("RestResource", group(CLASS),
            new AnnotationProperty("urlMapping", STRING, true, null));
    public static final StandardAnnotationTypeInfo SUPPRESS_WARNINGS =
            create("SuppressWarnings", AnnotationRuleGroup.NONE, property("value", STRING));
    public static final StandardAnnotationTypeInfo TEST_SETUP = create("TestSetup", group(METHOD));
    public static final StandardAnnotationTypeInfo TEST_VISIBLE = StandardAnnotationTypeInfo.builder()
            .setApexName("TestVisible").setRuleGroup(AnnotationRuleGroup.NONE).setNotBytecodeVisible().build();

    private AnnotationTypeInfos() {
    }

    /**
     * Assembles name, rule group and properties into a StandardAnnotationTypeInfo; with no
     * properties the varargs array is simply empty.
     */
    private static StandardAnnotationTypeInfo create(String name, AnnotationRuleGroup ruleGroup,
            AnnotationProperty... properties) {
        return StandardAnnotationTypeInfo.builder()
                .setApexName(name)
                .setProperties(properties)
                .setRuleGroup(ruleGroup)
                .build();
    }

    private static AnnotationRuleGroup group(Element... elements) {
        return AnnotationRuleGroup.builder().setAllowedElements(elements).build();
    }

    /**
     * Both JsonAccess properties share this: a string limited to never, sameNamespace, samePackage
     * or always, with false and null in the same slots that property uses.
     */
    private static AnnotationProperty jsonAccessProperty(String name) {
        return new AnnotationProperty(name, STRING, false, null, AnnotationPropertyRules.validStrings(
                ImmutableSet.of("never", "sameNamespace", "samePackage", "always")));
    }

    /**
     * The common case: false as the third argument, no Version predicate, and whatever rules the
     * caller passes, often none.
     */
    private static AnnotationProperty property(String name, AnnotationProperty.Type type,
            AnnotationPropertyRule... rules) {
        return new AnnotationProperty(name, type, false, null, rules);
    }
}
