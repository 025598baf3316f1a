package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.services.Version;

/** The API version a node is compiled under. */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static Version get(AstNode node) {
        // The version comes from the defining type's unit, not from the node itself.
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }
}
