package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;

import org.objectweb.asm.Label;

/**
 * A loop: break jumps to its break label and continue to its continue label, both set anew each
 * time the loop is emitted.
 */
abstract class LoopStatement extends Statement {
    Label breakLabel;
    Label continueLabel;

    LoopStatement(AstNode parent) {
        super(parent);
    }
}
