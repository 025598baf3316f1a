package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;

import org.objectweb.asm.Label;

/** A loop; its break and continue labels are set anew on each emit. */
abstract class LoopStatement extends Statement {
    final Statement statement;
    Label breakLabel;
    Label continueLabel;

    LoopStatement(AstNode parent, Stmnt.ForLoop stmnt) {
        super(parent, stmnt.loc);
        // A loop with no body gets Statement.NOOP.
        statement = stmnt.stmnt.map(s -> AstNodes.get().create(this, s)).orElse(Statement.NOOP);
    }

    /**
     * Called at the start of each emit, since a Label can be placed only once.
     */
    void newLabels() {
        breakLabel = new Label();
        continueLabel = new Label();
    }
}
