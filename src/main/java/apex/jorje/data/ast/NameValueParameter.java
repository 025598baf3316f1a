package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

/** A name=value argument of a new SObject expression. */
public final class NameValueParameter extends Node {
    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Identifier name, Expr value) {
        // Located at the name; a null name throws.
        super(name.getLoc());
        this.name = name;
        this.value = value;
    }
}
