package apex.jorje.semantic.symbol.member.method;

import java.util.Collection;
import java.util.List;

/**
 * The methods a type declares, by case-insensitive name.
 */
public interface MethodTable {
    /** Every overload with the name, in declaration order. */
    List<MethodInfo> get(String name);

    Collection<MethodInfo> all();

    void add(MethodInfo method);
}
