/*
 * A named resolution order holding one rule list per number of name parts. lookup picks the list
 * by the part count of an already lower-cased name and returns the first non-null result. Names of
 * five or more parts, or of none, give null.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/** Type name rules tried in order (first match wins), each up to its max version. */
public record TypeNameResolutionOrder(String name,
        List<OnePartTypeNameResolveRule> onePartRules,
        List<TwoPartTypeNameResolveRule> twoPartRules,
        List<ThreePartTypeNameResolveRule> threePartRules,
        List<FourPartTypeNameResolveRule> fourPartRules) {
    List<OnePartTypeNameResolveRule> getOnePartRules() {
        return onePartRules;
    }

    List<ThreePartTypeNameResolveRule> getThreePartRules() {
        return threePartRules;
    }

    List<FourPartTypeNameResolveRule> getFourPartRules() {
        return fourPartRules;
    }

    public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> parts) {
        // Rules are filtered by the referencing code's version, not by the version of the type
        // being looked up.
        Version version = referencingType.getCodeUnitDetails().getVersion();
        return switch (parts.size()) {
            case 1 -> first(onePartRules, version, rule -> rule.lookup(symbols, referencingType, parts.get(0)));
            case 2 -> first(twoPartRules, version,
                    rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1)));
            case 3 -> first(threePartRules, version,
                    rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1), parts.get(2)));
            case 4 -> first(fourPartRules, version, rule ->
                    rule.lookup(symbols, referencingType, parts.get(0), parts.get(1), parts.get(2), parts.get(3)));
            default -> null;
        };
    }

    private static <R extends TypeNameResolveRule> TypeInfo first(List<R> rules, Version version,
            Function<R, TypeInfo> lookup) {
        // The stream is lazy, so rules after the first hit are never called. A rule applies while
        // the code's version is at most its max version, which defaults to the current version.
        return rules.stream()
                .filter(rule -> version.isLessThanOrEqual(rule.getMaxVersion()))
                .map(lookup)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    public String toString() {
        // Gives just the order's name, not its rules.
        return name;
    }
}
