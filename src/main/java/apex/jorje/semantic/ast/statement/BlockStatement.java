/*
 * Holds the statements of a braced block, built from the parser's statement list with this block
 * as their parent. Validation runs them in a fresh local scope, so names declared inside end with
 * the block. Traversal, emission and reachability all go through the statements in source order.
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

/** A braced block with its own local scope. */
public class BlockStatement extends Statement {
    private final List<Statement> statements;

    public BlockStatement(AstNode parent, Stmnt.BlockStmnt stmnt) {
        super(parent, stmnt.loc);
        statements = createAll(stmnt.stmnts, s -> AstNodes.get().create(this, s));
    }

    public List<Statement> getStatements() {
        return statements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            statements.forEach(statement -> statement.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        inLocalScope(symbols, () -> statements.forEach(statement -> statement.validate(symbols, scope)));
    }

    @Override
    public void emit(Emitter emitter) {
        statements.forEach(statement -> statement.emit(emitter));
    }

    @Override
    public boolean completesNormally() {
        // An empty block completes normally, and a single statement whose completesNormally is
        // false makes the whole block report false.
        return statements.stream().allMatch(Statement::completesNormally);
    }
}
