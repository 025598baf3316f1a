/*
 * Holds a fixed, immutable set of standard-library namespace names, in mixed case, shared by every
 * caller; the class cannot be instantiated.
 */
package apex.jorje.lsp.impl.completions;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/** The standard library's namespaces: the StandardApexLibrary folders indexed. */
public final class Namespaces {
    public static final Set<String> NAMESPACES = ImmutableSet.of(
        "ApexPages", "Approval", "Auth", "Cache", "ConnectApi", "Database", "Dom", "Flow", "Messaging",
        "Process", "Schema", "Search", "Site", "System");

    private Namespaces() {
    }
}
