/*
 * Stores a namespace as one name built from a global part and an optional module part, and
 * compares it without regard to case. It also gives lowercase forms of the name for lookups and
 * bytecode names.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;

import java.util.Locale;

/** A case-insensitive namespace, "global__module"; instances come from Namespaces. */
public final class Namespace {
    private final String global;
    private final String name;

    Namespace(String global, String module) {
        this.global = Strings.nullToEmpty(global);
        // Global "Ns" with module "Mod" gives "Ns__Mod"; a null or empty module leaves just "Ns",
        // and a null global becomes "".
        this.name = Strings.isNullOrEmpty(module) ? this.global : this.global + "__" + module;
    }

    public static boolean isEmptyOrNull(Namespace namespace) {
        return namespace == null || namespace.name.isEmpty();
    }

    public String getGlobal() {
        return global;
    }

    public String getNameLower() {
        return name.toLowerCase(Locale.ROOT);
    }

    // The prefix of the bytecode names of the namespace's types (before the '/').
    public String getBytecodeNameLower() {
        return getNameLower().replace("__", "/");
    }

    public boolean equalsGlobal(Namespace other) {
        return other != null && global.equalsIgnoreCase(other.global);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Namespace && name.equalsIgnoreCase(((Namespace) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the lowercased name, so two names that differ only in case, which equals treats
        // as equal, also hash alike.
        return getNameLower().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
