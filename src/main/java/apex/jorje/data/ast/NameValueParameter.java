package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A name=value argument of a new SObject expression. */
public final class NameValueParameter implements Locatable {
    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Identifier name, Expr value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
