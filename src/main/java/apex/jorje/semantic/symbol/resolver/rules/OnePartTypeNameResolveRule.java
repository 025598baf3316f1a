package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Resolves a one-part lower-case type name; null when the name does not fit the rule. */
interface OnePartTypeNameResolveRule extends TypeNameResolveRule {
    TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name);
}
