package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;
import java.util.function.Function;

/**
 * The rules tried, in order, for type names of one to four parts in one kind of context; the first
 * rule that finds a type wins. A rule applies only to code of a version up to its max version.
 */
public final class TypeNameResolutionOrder {
    private final String name;
    private final List<OnePartTypeNameResolveRule> onePartRules;
    private final List<TwoPartTypeNameResolveRule> twoPartRules;
    private final List<ThreePartTypeNameResolveRule> threePartRules;
    private final List<FourPartTypeNameResolveRule> fourPartRules;

    TypeNameResolutionOrder(String name,
            List<OnePartTypeNameResolveRule> onePartRules,
            List<TwoPartTypeNameResolveRule> twoPartRules,
            List<ThreePartTypeNameResolveRule> threePartRules,
            List<FourPartTypeNameResolveRule> fourPartRules) {
        this.name = name;
        this.onePartRules = onePartRules;
        this.twoPartRules = twoPartRules;
        this.threePartRules = threePartRules;
        this.fourPartRules = fourPartRules;
    }

    List<OnePartTypeNameResolveRule> getOnePartRules() {
        return onePartRules;
    }

    List<TwoPartTypeNameResolveRule> getTwoPartRules() {
        return twoPartRules;
    }

    List<ThreePartTypeNameResolveRule> getThreePartRules() {
        return threePartRules;
    }

    List<FourPartTypeNameResolveRule> getFourPartRules() {
        return fourPartRules;
    }

    /**
     * The type the lower-case name parts stand for, or null.
     */
    public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> parts) {
        Version version = referencingType.getCodeUnitDetails().getVersion();
        switch (parts.size()) {
            case 1:
                return first(onePartRules, version, rule -> rule.lookup(symbols, referencingType, parts.get(0)));
            case 2:
                return first(twoPartRules, version,
                        rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1)));
            case 3:
                return first(threePartRules, version,
                        rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1), parts.get(2)));
            case 4:
                return first(fourPartRules, version, rule ->
                        rule.lookup(symbols, referencingType, parts.get(0), parts.get(1), parts.get(2), parts.get(3)));
            default:
                return null;
        }
    }

    private static <R extends TypeNameResolveRule> TypeInfo first(List<R> rules, Version version,
            Function<R, TypeInfo> lookup) {
        for (R rule : rules) {
            if (version.isLessThanOrEqual(rule.getMaxVersion())) {
                TypeInfo type = lookup.apply(rule);
                if (type != null) {
                    return type;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
