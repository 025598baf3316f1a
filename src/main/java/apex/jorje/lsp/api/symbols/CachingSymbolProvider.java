package apex.jorje.lsp.api.symbols;

import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

/** A symbol provider that caches the types it finds. */
public interface CachingSymbolProvider extends SymbolProvider {
    /**
     * The key must be lower case. Call this after a type changes so that stale cached entries are
     * dropped.
     */
    void invalidate(String lowerCaseApexName);

    void invalidateAll();
}
