package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

/**
 * Dispatches on the kind of a modifier or annotation type.
 */
public interface ModifierOrAnnotationVisitor<T> {
    T visit(ModifierTypeInfo type);

    T visit(StandardAnnotationTypeInfo type);
}
