package apex.jorje.semantic.symbol.member.method;

import java.util.Collection;
import java.util.List;

/** A type's methods by case-insensitive name. */
public interface MethodTable {
    /** In declaration order. */
    List<MethodInfo> get(String name);

    /**
     * Every method under every name.
     */
    Collection<MethodInfo> all();

    /**
     * A method with the same name as others joins their list as an overload.
     */
    void add(MethodInfo method);
}
