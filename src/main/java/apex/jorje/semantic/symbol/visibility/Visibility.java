/*
 * Decides whether a type may be named from another type. When asked, type arguments are checked
 * first. Then types without source, callers in a reserved namespace and types sharing a top-level
 * type pass at once. Otherwise the type and each of its enclosing types must be visible on their
 * own modifiers.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import java.util.Objects;

/** Whether code in one type may name another; an inner type needs its enclosing types visible. */
public final class Visibility {
    private Visibility() {
    }

    public static boolean isTypeVisibleInImplicitReferenceForReferenceExpressions(AccessEvaluator accessEvaluator,
            TypeInfo referencingType, TypeInfo type, ReferencedFromTestMethod referencedFromTestMethod,
            CheckGenericTypeArguments checkGenericTypeArguments,
            ReferencedFromATestVisibleVariable referencedFromATestVisibleVariable) {
        // Each argument is checked by the same rules, so List<Foo> is hidden whenever Foo is.
        if (checkGenericTypeArguments == CheckGenericTypeArguments.YES) {
            for (TypeInfo argument : type.getTypeArguments()) {
                if (!isTypeVisibleInImplicitReferenceForReferenceExpressions(accessEvaluator, referencingType, argument,
                        referencedFromTestMethod, checkGenericTypeArguments, referencedFromATestVisibleVariable)) {
                    return false;
                }
            }
        }
        // The third test lets all types nested in one top-level type see each other, whatever
        // their modifiers.
        if (type.getCodeUnitDetails().getSource() == null
                || accessEvaluator.isReservedNamespace(referencingType.getNamespace())
                || TypeInfoEquivalence.isEquivalent(TypeInfoUtil.getTopLevel(type), TypeInfoUtil.getTopLevel(referencingType))) {
            return true;
        }
        // Either a test method or a test-visible variable unlocks TestVisible types.
        boolean fromTest = referencedFromTestMethod == ReferencedFromTestMethod.YES
                || referencedFromATestVisibleVariable == ReferencedFromATestVisibleVariable.YES;
        boolean sameNamespace = Objects.equals(type.getNamespace(), referencingType.getNamespace());
        for (TypeInfo current = type; current != null; current = current.getEnclosingType()) {
            ModifierGroup modifiers = current.getModifiers();
            // Global is visible from anywhere, while public, protected and TestVisible work only
            // within the same namespace. For example, a public Outer with a private Inner fails at
            // Inner, even from the same namespace.
            boolean visible = modifiers.has(ModifierTypeInfos.GLOBAL)
                    || sameNamespace && (modifiers.has(ModifierTypeInfos.PUBLIC) || modifiers.has(ModifierTypeInfos.PROTECTED)
                    || fromTest && modifiers.has(AnnotationTypeInfos.TEST_VISIBLE));
            if (!visible) {
                return false;
            }
        }
        return true;
    }

    public enum ReferencedFromTestMethod {
        YES, NO;

        public static ReferencedFromTestMethod fromBoolean(boolean value) {
            return value ? YES : NO;
        }
    }

    public enum CheckGenericTypeArguments {
        YES, NO
    }

    public enum ReferencedFromATestVisibleVariable {
        YES, NO
    }
}
