/*
 * Methods are stored under their names lower-cased with Locale.ROOT, and get lowers its query the
 * same way, so 'DoWork' and 'dowork' reach one list holding every overload in insertion order. A
 * name with no methods yields an empty list rather than null.
 */
package apex.jorje.semantic.symbol.member.method;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** A mutable method table keyed by lower-case name. */
public class StandardMethodTable implements MethodTable {
    /**
     * The shared empty table throws UnsupportedOperationException on add, so nothing can be added
     * to it.
     */
    public static final MethodTable EMPTY = new StandardMethodTable() {
        @Override
        public void add(MethodInfo method) {
            throw new UnsupportedOperationException();
        }
    };

    private final ListMultimap<String, MethodInfo> methods = LinkedListMultimap.create();

    @Override
    public List<MethodInfo> get(String name) {
        return methods.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<MethodInfo> all() {
        return methods.values();
    }

    @Override
    public void add(MethodInfo method) {
        methods.put(method.getName().toLowerCase(Locale.ROOT), method);
    }
}
