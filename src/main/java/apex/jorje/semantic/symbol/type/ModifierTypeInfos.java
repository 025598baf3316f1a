/*
 * Defines every modifier keyword as a ModifierTypeInfo that create builds from a name, a JVM
 * access flag and a supplier of its rule group. A nonzero flag marks the modifier bytecode
 * visible. The keywords given 0 (virtual, override, testMethod, webService, the three sharing
 * modifiers and explicitStatementExecuted) are therefore marked not bytecode visible. Mutual
 * exclusions are written with notAllowedWith on one side of each pair; for example, private lists
 * public, protected and global.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRules;
import apex.jorje.semantic.ast.modifier.rule.Element;

import com.google.common.base.Supplier;

import org.objectweb.asm.Opcodes;

import static apex.jorje.semantic.ast.modifier.rule.Element.CLASS;
import static apex.jorje.semantic.ast.modifier.rule.Element.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.Element.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.Element.PROPERTY;

/** The modifier keywords; rule groups are built lazily as they name other modifiers. */
public final class ModifierTypeInfos {
    /**
     * The rule group sits behind a supplier because it names GLOBAL, which is declared below and
     * still null while this line runs during class initialization.
     */
    public static final ModifierTypeInfo PUBLIC =
            create("public", Opcodes.ACC_PUBLIC, () -> group(AnnotationRules.notAllowedWith(ModifierTypeInfos.GLOBAL)));
    public static final ModifierTypeInfo PRIVATE = create("private", Opcodes.ACC_PRIVATE,
            () -> group(AnnotationRules.notAllowedWith(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED,
                    ModifierTypeInfos.GLOBAL)));
    public static final ModifierTypeInfo PROTECTED = create("protected", Opcodes.ACC_PROTECTED,
            () -> group(AnnotationRules.notAllowedWith(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.GLOBAL)));
    /**
     * global sets the same ACC_PUBLIC flag as public; the two differ only in name and rule group.
     */
    public static final ModifierTypeInfo GLOBAL = create("global", Opcodes.ACC_PUBLIC, () -> AnnotationRuleGroup.NONE);
    /**
     * static is allowed on methods, fields and properties; classes are not in its list.
     */
    public static final ModifierTypeInfo STATIC =
            create("static", Opcodes.ACC_STATIC, () -> group(METHOD, FIELD, PROPERTY));
    public static final ModifierTypeInfo FINAL = create("final", Opcodes.ACC_FINAL, () -> AnnotationRuleGroup.NONE);
    /**
     * abstract is limited to classes and methods and rejects virtual beside it.
     */
    public static final ModifierTypeInfo ABSTRACT = create("abstract", Opcodes.ACC_ABSTRACT,
            () -> group(AnnotationRules.notAllowedWith(ModifierTypeInfos.VIRTUAL), CLASS, METHOD));
    public static final ModifierTypeInfo VIRTUAL = create("virtual", 0, () -> group(CLASS, METHOD));
    public static final ModifierTypeInfo OVERRIDE = create("override", 0, () -> group(METHOD));
    public static final ModifierTypeInfo TRANSIENT =
            create("transient", Opcodes.ACC_TRANSIENT, () -> group(FIELD, PROPERTY));
    public static final ModifierTypeInfo TEST_METHOD = create("testMethod", 0, () -> group(METHOD));
    public static final ModifierTypeInfo WEB_SERVICE = create("webService", 0, () -> group(METHOD, FIELD, PROPERTY));
    /**
     * Sharing modifiers go on classes only; with sharing excludes the other two and without
     * sharing excludes inherited sharing, so each pair is covered once.
     */
    public static final ModifierTypeInfo WITH_SHARING = create("with sharing", 0, () -> group(
            AnnotationRules.notAllowedWith(ModifierTypeInfos.WITHOUT_SHARING, ModifierTypeInfos.INHERITED_SHARING),
            CLASS));
    public static final ModifierTypeInfo WITHOUT_SHARING = create("without sharing", 0,
            () -> group(AnnotationRules.notAllowedWith(ModifierTypeInfos.INHERITED_SHARING), CLASS));
    public static final ModifierTypeInfo INHERITED_SHARING = create("inherited sharing", 0, () -> group(CLASS));
    /** Marks generated members whose statements always run; never written in source. */
    public static final ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED =
            create("explicitStatementExecuted", 0, () -> AnnotationRuleGroup.NONE);

    private ModifierTypeInfos() {
    }

    /**
     * The opcode is stored as given and also decides bytecode visibility; the supplier is handed
     * to the builder as it is.
     */
    private static ModifierTypeInfo create(String name, int opcode, Supplier<AnnotationRuleGroup> ruleGroup) {
        return ModifierTypeInfo.builder()
                .setBytecodeName(name)
                .setOpcode(opcode)
                .setBytecodeVisible(opcode != 0)
                .setRuleGroup(ruleGroup)
                .build();
    }

    private static AnnotationRuleGroup group(Element... elements) {
        return AnnotationRuleGroup.builder().setAllowedElements(elements).build();
    }

    private static AnnotationRuleGroup group(AnnotationRules.Rule rule, Element... elements) {
        return AnnotationRuleGroup.builder().addRules(rule).setAllowedElements(elements).build();
    }
}
