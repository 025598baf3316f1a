package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A key => value pair of a map literal. */
public final class MapLiteralKeyValue implements Locatable {
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Expr key, Expr value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Location getLoc() {
        return key.getLoc();
    }
}
