package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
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

/**
 * A braced block; the locals it declares are visible only inside it.
 */
public class BlockStatement extends Statement {
    private final List<Statement> statements;
    private final Location loc;

    public BlockStatement(AstNode parent, Stmnt.BlockStmnt stmnt) {
        super(parent);
        loc = stmnt.loc;
        ImmutableList.Builder<Statement> builder = ImmutableList.builder();
        for (Stmnt s : AstNodes.filterNotNull(stmnt.stmnts)) {
            builder.add(AstNodes.get().create(this, s));
        }
        statements = builder.build();
    }

    public List<Statement> getStatements() {
        return statements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        symbols.pushLocalScope();
        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);
            }
        } finally {
            symbols.popLocalScope();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (Statement statement : statements) {
            statement.emit(emitter);
        }
    }

    @Override
    public boolean completesNormally() {
        return statements.stream().allMatch(Statement::completesNormally);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
