/*
 * Compiles an if / else if / else chain. Each IfBlockStatement tests its condition and, when the
 * condition is false, falls through to the next block; the optional else statement follows the
 * last block. A block whose body completes normally jumps to an end label shared by the whole
 * chain.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;

/** An if / else if / else chain. */
public class IfElseBlockStatement extends Statement {
    private final List<IfBlockStatement> ifBlocks;
    private final Optional<Statement> elseStatement;

    public IfElseBlockStatement(AstNode parent, Stmnt.IfElseStmnt stmnt) {
        super(parent, stmnt.loc);
        ifBlocks = createAll(stmnt.ifBlocks, block -> new IfBlockStatement(this, block));
        elseStatement = stmnt.elseBlock.map(block -> AstNodes.get().create(this, block.stmnt));
    }

    public List<IfBlockStatement> getIfBlocks() {
        return ifBlocks;
    }

    public boolean hasElseStatement() {
        return elseStatement.isPresent();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            ifBlocks.forEach(block -> block.traverse(visitor, scope));
            elseStatement.ifPresent(statement -> statement.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ifBlocks.forEach(block -> block.validate(symbols, scope));
        elseStatement.ifPresent(statement -> statement.validate(symbols, scope));
    }

    @Override
    public void emit(Emitter emitter) {
        Label end = new Label();
        // Every block gets the same end label, so a taken branch skips all later tests and the
        // else statement.
        ifBlocks.forEach(block -> block.emit(emitter, end));
        elseStatement.ifPresent(statement -> statement.emit(emitter));
        // end is placed only when some path reaches it; if every branch and the else end in
        // return, break or continue, nothing targets it.
        if (completesNormally()) {
            emitter.emit(end);
        }
    }

    @Override
    public boolean completesNormally() {
        // With no else, a failed last test falls off the chain, so the chain completes normally;
        // with an else, it does when the else or any if body does. Example: if (a) return; else
        // return; gives false.
        return elseStatement.map(Statement::completesNormally).orElse(true)
                || ifBlocks.stream().anyMatch(Statement::completesNormally);
    }
}
