package apex.jorje.semantic.symbol.visibility;

import apex.common.base.VoidResult;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Member visibility by API version. */
public final class VisibleApiVersionUtil {
    private VisibleApiVersionUtil() {
    }

    /** Known members carry no version bounds, so all are visible. */
    public static VoidResult checkApiVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, String name,
            ModifierGroup modifiers, Member.Type memberType) {
        // The arguments are unused and not checked for null; the result is always success.
        return VoidResult.of();
    }
}
