/*
 * Keeps fields in a list multimap under lower-cased names, so lookups ignore case and iteration
 * follows insertion order. Fields may be added only until resolve is called; after that, add
 * throws. A name already present is reported as a duplicate error instead of being stored, unless
 * a subclass lets names repeat, in which case get tells the entries apart by whether they are
 * static.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.Locale;

/** A field table holding one field per name, in declaration order. */
public class StandardFieldTable implements FieldTable {
    private final ListMultimap<String, FieldInfo> fields = LinkedListMultimap.create();
    private boolean resolved;

    @Override
    public VoidResult add(FieldInfo field) {
        if (resolved) {
            throw new UnsupportedOperationException("field table is resolved");
        }
        String key = field.getName().toLowerCase(Locale.ROOT);
        if (!allowsSameName() && fields.containsKey(key)) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.variable", field.getName()));
        }
        fields.put(key, field);
        return VoidResult.of();
    }

    /** Whether fields may share a name, told apart by the lookup mode. */
    boolean allowsSameName() {
        return false;
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        // With a static and an instance field both named count, STATIC_VARIABLE returns the static
        // one, INSTANCE_VARIABLE the other, and ANY whichever was added first. No match gives
        // null.
        return fields.get(name.toLowerCase(Locale.ROOT)).stream()
                .filter(field -> mode == LookupMode.ANY
                        || field.getModifiers().has(ModifierTypeInfos.STATIC) == (mode == LookupMode.STATIC_VARIABLE))
                .findFirst()
                .orElse(null);
    }

    @Override
    public Collection<FieldInfo> all() {
        return fields.values();
    }

    @Override
    public FieldTable resolve() {
        resolved = true;
        return this;
    }
}
