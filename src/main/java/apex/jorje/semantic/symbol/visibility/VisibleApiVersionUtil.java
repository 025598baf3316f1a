package apex.jorje.semantic.symbol.visibility;

import apex.common.base.VoidResult;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Whether a member is visible to the API version of the code that names it.
 */
public final class VisibleApiVersionUtil {
    private VisibleApiVersionUtil() {
    }

    /**
     * The members this compiler knows carry no API version bounds, so every member is visible to
     * every version.
     */
    public static VoidResult checkApiVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, String name,
            ModifierGroup modifiers, Member.Type memberType) {
        return VoidResult.of();
    }
}
