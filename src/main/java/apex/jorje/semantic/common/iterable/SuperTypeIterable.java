/*
 * Walks from a type up through its chain of superclasses.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;
import java.util.stream.Stream;

/** A type then its superclasses; stops at unresolved parents and cycles. */
public class SuperTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public SuperTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        Set<TypeInfo> seen = Sets.newIdentityHashSet();
        // Stops when a type is null or already seen by identity, or when its supertypes are
        // unresolved; A extends B extends A gives A, B and then stops. Each iterator gets a fresh
        // seen set.
        return Stream.iterate(type, current -> current != null && seen.add(current),
                current -> current.parents().areSuperTypesResolved() ? current.parents().superType() : null).iterator();
    }
}
