package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

/** A modifier or annotation written in source. */
public abstract class ModifierOrAnnotation implements AstNode {
    /**
     * Null until setType is called.
     */
    private ModifierOrAnnotationTypeInfo type;

    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    public void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    /** Case-insensitive; null when none. */
    public abstract AnnotationParameter getParameter(String name);
}
