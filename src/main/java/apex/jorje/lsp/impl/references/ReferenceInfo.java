package apex.jorje.lsp.impl.references;

import apex.jorje.data.Location;

/** A use of a symbol (type, field, variable or method) at a location of the indexed source. */
public record ReferenceInfo(Object symbol, Location loc) {
}
