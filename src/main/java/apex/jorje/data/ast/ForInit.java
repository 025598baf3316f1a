package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;
import java.util.Optional;

/** One (possibly dotted) name of a for loop init with its optional value. */
public final class ForInit {
    public final List<Identifier> name;
    public final Optional<Expr> expr;

    /**
     * Not a Node, so it carries no location of its own.
     */
    public ForInit(List<Identifier> name, Optional<Expr> expr) {
        this.name = name;
        this.expr = expr;
    }
}
