package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;

/** A type's fields and properties by case-insensitive name; frozen once resolved. */
public interface FieldTable {
    /**
     * EMPTY is already resolved, so add on it throws instead of growing the shared instance.
     */
    FieldTable EMPTY = new StandardFieldTable().resolve();

    VoidResult add(FieldInfo field);

    /**
     * Null when no field matches both the name and the mode.
     */
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode);

    Collection<FieldInfo> all();

    FieldTable resolve();

    /** Statics (after a type), instance fields (after a value), or either (unqualified). */
    enum LookupMode {
        STATIC_VARIABLE, INSTANCE_VARIABLE, ANY
    }
}
