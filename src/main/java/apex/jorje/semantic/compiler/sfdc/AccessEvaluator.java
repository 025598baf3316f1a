package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** What the compiling org may do and see. */
public interface AccessEvaluator {
    // A reserved namespace belongs to the platform itself, which lifts some limits.
    boolean isReservedNamespace(Namespace namespace);

    /**
     * Whether the org holds a permission that gates a language feature.
     */
    boolean hasPermission(PlaceholderOrgPerm orgPerm);

    // Whether when clauses may name static final constants besides enum values.
    boolean allowIdentifiersInSwitch();

    /**
     * Whether a setup entity type may be used from code in referencingType.
     */
    boolean isSetupEntityVisibleToType(TypeInfo type, TypeInfo referencingType);
}
