package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Resolves a two-part type name (lower case); null when the name does not fit the rule. */
interface TwoPartTypeNameResolveRule extends TypeNameResolveRule {
    TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart);
}
