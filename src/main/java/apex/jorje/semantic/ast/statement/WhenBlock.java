package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;

import org.objectweb.asm.Label;

/**
 * A {@code when} block of a switch: a test of the switch value, then its statement.
 */
abstract class WhenBlock extends Statement {
    final Location loc;
    final Statement statement;

    WhenBlock(SwitchStatement parent, Location loc, Stmnt stmnt) {
        super(parent);
        this.loc = loc;
        statement = AstNodes.get().create(this, stmnt);
    }

    /**
     * Jumps to noMatch unless the switch value in the given local slot matches this block.
     */
    abstract void emitTest(Emitter emitter, int valueSlot, Label noMatch);

    @Override
    public void emit(Emitter emitter) {
        statement.emit(emitter);
    }

    @Override
    public boolean completesNormally() {
        return statement.completesNormally();
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
