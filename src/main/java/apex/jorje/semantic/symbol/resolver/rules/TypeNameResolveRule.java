package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.services.Version;

/** What every type name rule shares: the newest version of referencing code it applies to. */
interface TypeNameResolveRule {
    default Version getMaxVersion() {
        // By default a rule applies to every version up to the current one.
        return Version.CURRENT;
    }
}
