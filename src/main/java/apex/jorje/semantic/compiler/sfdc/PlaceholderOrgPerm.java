package apex.jorje.semantic.compiler.sfdc;

/** Org permissions that gate language features. */
public enum PlaceholderOrgPerm {
    /**
     * Each constant is tested through AccessEvaluator.hasPermission.
     */
    VISUAL_FORCE_APEX_TESTING,
    FUTURE_LIMITS
}
