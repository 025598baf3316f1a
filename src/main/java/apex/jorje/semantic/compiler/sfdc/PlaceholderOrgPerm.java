package apex.jorje.semantic.compiler.sfdc;

/**
 * Organization permissions that gate language features.
 */
public enum PlaceholderOrgPerm {
    VISUAL_FORCE_APEX_TESTING
}
