package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Supplies types outside the batch; methods answer null (or false) when unknown. */
public interface SymbolProvider {
    // The type with this bytecode name (lower case); it may attach a source to the compiler.
    TypeInfo find(SymbolResolver symbols, TypeInfo referencingType, String fullName);

    /**
     * The namespace and name together name the component; the result is null when no such
     * component exists.
     */
    TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name);

    TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace, String name);

    /**
     * Null when there is no SObject with this name.
     */
    TypeInfo getSObjectType(TypeInfo referencingType, String name);

    TypeInfo getAggregateResultType(TypeInfo referencingType);

    /**
     * The result is a string rather than a type, and null when there is no such page.
     */
    String getPageReference(TypeInfo referencingType, String name);

    boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name);

    /**
     * Looks up a quick action by its entity and name; null when none matches.
     */
    String getQuickAction(TypeInfo referencingType, String entity, String name);
}
