/*
 * Creates and canonicalizes Namespace values: constants for well-known namespaces, create for a
 * global and module pair, and parse for a combined string split at the first "__". Any value that
 * Namespace.isEmptyOrNull accepts collapses to the shared EMPTY instance. parse also passes its
 * result through a weak interner, so repeated parses of an equal namespace return one shared
 * object.
 */
package apex.jorje.semantic.compiler;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

public class Namespaces {
    /**
     * Built with the constructor, not create, because create returns EMPTY, which is still null at
     * this point.
     */
    public static final Namespace EMPTY = new Namespace("", "");
    public static final Namespace SYSTEM = create("System", "");
    public static final Namespace SCHEMA = create("Schema", "");
    public static final Namespace VF_COMPONENT = create("Component", "");
    public static final Namespace VF = create("c", "");
    public static final Namespace APEX_PAGES = create("ApexPages", "");
    public static final Namespace APEX = create("Apex", "");
    public static final Namespace DATABASE = create("Database", "");
    public static final Namespace FLOW = create("Flow", "");
    public static final Namespace CONNECT_API = create("ConnectApi", "");
    public static final Namespace CUSTOM_METADATA = create("CustomMetadata", "");
    public static final Namespace MESSAGING = create("Messaging", "");
    public static final Namespace EXTERNAL_SERVICE = create("ExternalService", "");

    /**
     * Weak references let namespaces that are no longer used elsewhere be garbage collected.
     */
    private static final Interner<Namespace> NAMESPACES = Interners.newWeakInterner();

    public static Namespace parse(String fullNamespace) {
        // Only the first "__" splits: "ns__mod" gives ("ns", "mod"), "a__b__c" gives ("a",
        // "b__c"), and "ns" gives ("ns", "").
        int index = fullNamespace.indexOf("__");
        Namespace namespace = index > -1
            ? create(fullNamespace.substring(0, index), fullNamespace.substring(index + 2, fullNamespace.length()))
            : create(fullNamespace);
        return NAMESPACES.intern(namespace);
    }

    public static Namespace create(String global) {
        return create(global, "");
    }

    public static Namespace create(String global, String module) {
        Namespace namespace = new Namespace(global, module);
        // Returning the shared constant keeps a single empty instance.
        if (Namespace.isEmptyOrNull(namespace)) {
            return EMPTY;
        }
        return namespace;
    }
}
