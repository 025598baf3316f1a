package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;

/**
 * An if / else if / else chain; the first block whose condition holds runs, else the else
 * statement.
 */
public class IfElseBlockStatement extends Statement {
    private final Location loc;
    private final List<IfBlockStatement> ifBlocks;
    private final Optional<Statement> elseStatement;

    public IfElseBlockStatement(AstNode parent, Stmnt.IfElseStmnt stmnt) {
        super(parent);
        loc = stmnt.loc;
        ImmutableList.Builder<IfBlockStatement> builder = ImmutableList.builder();
        for (IfBlock block : AstNodes.filterNotNull(stmnt.ifBlocks)) {
            builder.add(new IfBlockStatement(this, block));
        }
        ifBlocks = builder.build();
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
            for (IfBlockStatement block : ifBlocks) {
                block.traverse(visitor, scope);
            }
            elseStatement.ifPresent(statement -> statement.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (IfBlockStatement block : ifBlocks) {
            block.validate(symbols, scope);
        }
        elseStatement.ifPresent(statement -> statement.validate(symbols, scope));
    }

    @Override
    public void emit(Emitter emitter) {
        Label end = new Label();
        for (IfBlockStatement block : ifBlocks) {
            block.emit(emitter, end);
        }
        elseStatement.ifPresent(statement -> statement.emit(emitter));
        if (completesNormally()) {
            emitter.emit(end);
        }
    }

    @Override
    public boolean completesNormally() {
        return !elseStatement.isPresent() || elseStatement.get().completesNormally()
                || ifBlocks.stream().anyMatch(Statement::completesNormally);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
