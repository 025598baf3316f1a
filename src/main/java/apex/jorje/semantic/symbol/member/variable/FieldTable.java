package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;

/**
 * The fields and properties a type declares, by case-insensitive name. A table is filled, then
 * resolved, after which it takes no more entries.
 */
public interface FieldTable {
    FieldTable EMPTY = new StandardFieldTable().resolve();

    /** An error when the table already has a field of that name. */
    VoidResult add(FieldInfo field);

    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode);

    Collection<FieldInfo> all();

    FieldTable resolve();

    /** Statics (after a type name), instance fields (after a value), or either (an unqualified name). */
    enum LookupMode {
        STATIC_VARIABLE, INSTANCE_VARIABLE, ANY
    }
}
