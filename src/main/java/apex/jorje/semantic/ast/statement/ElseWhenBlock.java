package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

/**
 * {@code when else}: runs when no other block matched; it must come last.
 */
class ElseWhenBlock extends WhenBlock {
    ElseWhenBlock(SwitchStatement parent, apex.jorje.data.ast.WhenBlock.ElseWhen block) {
        super(parent, block.loc, block.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        statement.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        statement.validate(symbols, scope);
    }

    @Override
    void emitTest(Emitter emitter, int valueSlot, Label noMatch) {}
}
