package apex.jorje.data.ast;

/** A key => value pair of a map literal. */
public final class MapLiteralKeyValue extends Node {
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Expr key, Expr value) {
        // The pair is located at its key, so a null key throws.
        super(key.getLoc());
        this.key = key;
        this.value = value;
    }
}
