package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.Optional;

/** One declared variable with its optional initializer. */
public final class VariableDecl implements Locatable {
    public final Identifier name;
    public final Optional<Expr> assignment;

    public VariableDecl(Identifier name, Optional<Expr> assignment) {
        this.name = name;
        this.assignment = assignment;
    }

    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
