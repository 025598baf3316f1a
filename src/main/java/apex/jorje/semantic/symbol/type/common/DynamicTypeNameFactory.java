package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;

import java.util.Locale;

/**
 * Lower-case bytecode names of the types the org defines dynamically: Visualforce components
 * ({@code component/<ns or c>/<name>}) and flow interviews ({@code flow/interview/[<ns>/]<name>}).
 */
public final class DynamicTypeNameFactory {
    private DynamicTypeNameFactory() {
    }

    public static String createVfComponentBytecodeName(Namespace namespace, String name) {
        String prefix = Namespace.isEmptyOrNull(namespace) ? "c" : namespace.toString();
        return ("component/" + prefix + "/" + name).toLowerCase(Locale.ROOT);
    }

    public static String createFlowInterviewBytecodeName(Namespace namespace, String name) {
        String prefix = Namespace.isEmptyOrNull(namespace) ? "" : namespace + "/";
        return ("flow/interview/" + prefix + name).toLowerCase(Locale.ROOT);
    }
}
