/*
 * Declares the rule shape for four-part dotted type names; TypeNameResolutionOrder passes each
 * lower-cased part separately and treats null as no match.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Resolves a lower-case four-part type name, or null. */
interface FourPartTypeNameResolveRule extends TypeNameResolveRule {
    TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart,
            String thirdPart, String fourthPart);
}
