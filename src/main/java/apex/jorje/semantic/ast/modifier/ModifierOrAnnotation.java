package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

/**
 * A node that stands for a modifier or annotation written in source, with its resolved type.
 */
public abstract class ModifierOrAnnotation implements AstNode {
    private ModifierOrAnnotationTypeInfo type;

    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    public void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    /**
     * The parameter with that name (case-insensitive), or null.
     */
    public abstract AnnotationParameter getParameter(String name);
}
