/*
 * A placeholder statement with no location that traverses, validates and emits nothing. Only its
 * completesNormally answer matters, and that comes from its Returnable value. The one-argument
 * constructor marks the code as ending in its own return.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** A generated statement; Returnable.YES code ends in its own return, NO falls off the end. */
public class SimpleStatement extends Statement {
    public enum Returnable { YES, NO }

    private final Returnable returnable;

    public SimpleStatement(AstNode parent) {
        this(parent, Returnable.YES);
    }

    public SimpleStatement(AstNode parent, Returnable returnable) {
        super(parent, Locations.NONE);
        this.returnable = returnable;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {}

    @Override
    public void emit(Emitter emitter) {}

    @Override
    public boolean completesNormally() {
        // Statement.NOOP uses NO, so an empty loop body counts as reaching its end.
        return returnable == Returnable.NO;
    }
}
