package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Resolves a lower-case two-part type name, or null. */
interface TwoPartTypeNameResolveRule extends TypeNameResolveRule {
    /**
     * Called only for names of exactly two parts, in source order.
     */
    TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart);
}
