package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A type followed by its superclasses, nearest first. Stops at a type whose superclass is not
 * resolved yet, and before any type seen already (a cyclic hierarchy in erroneous code).
 */
public class SuperTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public SuperTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            private final Set<TypeInfo> seen = Sets.newIdentityHashSet();
            private TypeInfo next = type;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public TypeInfo next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                TypeInfo current = next;
                seen.add(current);
                next = current.parents().areSuperTypesResolved() ? current.parents().superType() : null;
                if (seen.contains(next)) {
                    next = null;
                }
                return current;
            }
        };
    }
}
