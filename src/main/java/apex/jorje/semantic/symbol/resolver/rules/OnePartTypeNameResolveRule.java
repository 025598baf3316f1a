package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Resolves a lower-case one-part type name, or null. */
interface OnePartTypeNameResolveRule extends TypeNameResolveRule {
    /**
     * Called only when the name has exactly one part.
     */
    TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name);
}
