/*
 * Wraps the SourceFile a type came from, or null for built-in types as in BUILT_IN; each query
 * defers to the file when one is present.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.Version;

/** Facts about the code unit a type comes from. */
public final class CodeUnitDetails {
    public static final CodeUnitDetails BUILT_IN = new CodeUnitDetails(null);

    private final SourceFile source;

    private CodeUnitDetails(SourceFile source) {
        this.source = source;
    }

    public static CodeUnitDetails of(SourceFile source) {
        return new CodeUnitDetails(source);
    }

    /** Null for built-in types. */
    public SourceFile getSource() {
        return source;
    }

    /**
     * With no source file this gives Version.CURRENT, isTrusted answers true and isFileBased
     * answers false.
     */
    public Version getVersion() {
        return source == null ? Version.CURRENT : source.getVersion();
    }

    public boolean isTrusted() {
        return source == null || source.isTrusted();
    }

    public boolean isFileBased() {
        return source != null && source.isFileBased();
    }
}
