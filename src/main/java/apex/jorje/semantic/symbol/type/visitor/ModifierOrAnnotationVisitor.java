package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

/** Dispatches on modifier or annotation type kind. */
public interface ModifierOrAnnotationVisitor<T> {
    /**
     * There is no default adapter here, so implementers handle both kinds.
     */
    T visit(ModifierTypeInfo type);

    T visit(StandardAnnotationTypeInfo type);
}
