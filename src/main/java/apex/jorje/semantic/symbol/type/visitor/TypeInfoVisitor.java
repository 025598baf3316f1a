/*
 * Lets code handle each kind of type info separately. Each kind's accept calls visit(this), which
 * picks the overload for its own class. Default sends every kind to one _default method, so a
 * subclass overrides only the kinds it treats differently. Adding a kind means adding both an
 * overload here and its routing in Default.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

/** Dispatches on type info kind. */
public interface TypeInfoVisitor<T> {
    T visit(StandardTypeInfoImpl type);

    T visit(ScalarTypeInfo type);

    T visit(SObjectTypeInfo type);

    T visit(GenericTypeInfo type);

    T visit(ModifierTypeInfo type);

    T visit(StandardAnnotationTypeInfo type);

    /**
     * Unresolved types get their own overload, so visitors can handle them apart from resolved
     * kinds.
     */
    T visit(UnresolvedTypeInfoFactory.UnresolvedTypeInfo type);

    /**
     * _default receives every kind that is not overridden; for example, a visitor that overrides
     * only visit(ScalarTypeInfo) sees scalars there and all other kinds in _default.
     */
    abstract class Default<T> implements TypeInfoVisitor<T> {
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(StandardTypeInfoImpl type) {
            return _default(type);
        }

        @Override
        public T visit(ScalarTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(SObjectTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(GenericTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ModifierTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(StandardAnnotationTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(UnresolvedTypeInfoFactory.UnresolvedTypeInfo type) {
            return _default(type);
        }
    }
}
