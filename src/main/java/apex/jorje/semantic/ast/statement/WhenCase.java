package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * One value of a {@code when} block: a literal, a constant or an enum constant (see WhenCases).
 * Emitting it pushes the value the switch value is compared with.
 */
public interface WhenCase extends AstNode {
    /**
     * The value as a String, to find duplicates; null for {@code when null} or when unknown.
     */
    Object getValue();

    TypeInfo getType();
}
