/*
 * Builds lower-cased bytecode names from an optional namespace and a name.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;

import java.util.Locale;

/** Bytecode names of org-defined types (Visualforce components, flow interviews). */
public final class DynamicTypeNameFactory {
    private DynamicTypeNameFactory() {
    }

    public static String createVfComponentBytecodeName(Namespace namespace, String name) {
        // With no namespace the prefix is c; for example, MyComp gives component/c/mycomp.
        String prefix = Namespace.isEmptyOrNull(namespace) ? "c" : namespace.toString();
        return ("component/" + prefix + "/" + name).toLowerCase(Locale.ROOT);
    }

    public static String createFlowInterviewBytecodeName(Namespace namespace, String name) {
        // With no namespace the segment is dropped, so F gives flow/interview/f; a namespace
        // printing as ns gives flow/interview/ns/f.
        String prefix = Namespace.isEmptyOrNull(namespace) ? "" : namespace + "/";
        return ("flow/interview/" + prefix + name).toLowerCase(Locale.ROOT);
    }
}
