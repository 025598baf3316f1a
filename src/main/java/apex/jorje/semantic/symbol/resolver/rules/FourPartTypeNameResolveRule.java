package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Resolves a four-part type name (lower case); null when the name does not fit the rule. */
interface FourPartTypeNameResolveRule extends TypeNameResolveRule {
    TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart,
            String thirdPart, String fourthPart);
}
