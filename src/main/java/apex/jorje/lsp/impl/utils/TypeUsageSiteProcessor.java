package apex.jorje.lsp.impl.utils;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Receives each place a type name is used. */
public interface TypeUsageSiteProcessor {
    /**
     * refName is the name as written, and location is where that name sits.
     */
    void processSite(String refName, TypeInfo apexType, Location location);
}
