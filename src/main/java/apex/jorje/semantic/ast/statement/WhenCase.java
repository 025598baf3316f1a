package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** One value of a {@code when} block; emitting pushes it. */
public interface WhenCase extends AstNode {
    /** For finding duplicates; null for {@code when null} or unknown. */
    Object getValue();

    /**
     * For a when null case the basic type is NULL, which ValueWhenBlock accepts against any switch
     * type.
     */
    TypeInfo getType();
}
