/*
 * Reports each place a type name is written to a processor, together with its resolved type. The
 * type's own name comes first, then each type argument recursively, pairing written and resolved
 * arguments by position.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import java.util.List;

/** Reports a type at its last written name ({@code Bar} in {@code Foo.Bar}), then its type arguments. */
public final class TypeUsageSiteUtil {
    private TypeUsageSiteUtil() {
    }

    public static void processTypeUsageSite(TypeRef typeRef, TypeInfo type, TypeUsageSiteProcessor processor) {
        // If either part is missing, nothing is reported for this type or its arguments.
        if (typeRef == null || type == null) {
            return;
        }
        processTypeUsageSite(typeRef.getNames(), type, processor);
        List<TypeRef> arguments = typeRef.getTypeArguments();
        List<TypeInfo> argumentTypes = type.getTypeArguments();
        // Example: Map<String, List<Foo>> reports Map, String, List, Foo in that order. Arguments
        // without a partner at the same index are skipped.
        for (int i = 0; i < arguments.size() && i < argumentTypes.size(); i++) {
            processTypeUsageSite(arguments.get(i), argumentTypes.get(i), processor);
        }
    }

    public static void processTypeUsageSite(List<Identifier> names, TypeInfo type, TypeUsageSiteProcessor processor) {
        // An empty name list or a null type reports nothing.
        if (type != null && !names.isEmpty()) {
            Identifier last = Iterables.getLast(names);
            // Uses the last identifier's text and location, so Foo.Bar is reported as Bar at Bar's
            // position.
            processor.processSite(last.getValue(), type, last.getLoc());
        }
    }
}
