/*
 * Base of the switch branches and, used as is, the when else branch. It wraps one body statement,
 * and its emitTest emits nothing, so it matches every value. Traversal, validation, emission and
 * completion delegate to the body unless a subclass overrides them.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

/** A {@code when} block; a plain WhenBlock is {@code when else}. */
class WhenBlock extends Statement {
    final Statement statement;

    WhenBlock(SwitchStatement parent, Location loc, Stmnt stmnt) {
        super(parent, loc);
        statement = AstNodes.get().create(this, stmnt);
    }

    boolean isElse() {
        // An exact class test, so no subclass counts as else, even one that does not override this
        // method.
        return getClass() == WhenBlock.class;
    }

    /** Jumps to noMatch unless the value in valueSlot matches. */
    void emitTest(Emitter emitter, int valueSlot, Label noMatch) {}

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There is no visit call for this node, as AstVisitor has no overload for it; a visitor
        // meets the body directly.
        statement.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        statement.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        statement.emit(emitter);
    }

    @Override
    public boolean completesNormally() {
        return statement.completesNormally();
    }
}
