/*
 * Holds one declared variable name and its optional initializer, located at the name; the static
 * factory only forwards to the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.Optional;

/** One declared variable with its optional initializer. */
public final class VariableDecl extends Node {
    public final Identifier name;
    public final Optional<Expr> assignment;

    public VariableDecl(Identifier name, Optional<Expr> assignment) {
        super(name.getLoc());
        this.name = name;
        this.assignment = assignment;
    }

    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }
}
