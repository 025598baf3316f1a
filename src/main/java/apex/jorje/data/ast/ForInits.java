package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/** The init part of a classic for loop; a type when it declares variables. */
public final class ForInits {
    public final Optional<TypeRef> type;
    public final List<ForInit> inits;

    /**
     * Also not a Node and has no location; an empty type means nothing is declared.
     */
    public ForInits(Optional<TypeRef> type, List<ForInit> inits) {
        this.type = type;
        this.inits = inits;
    }
}
