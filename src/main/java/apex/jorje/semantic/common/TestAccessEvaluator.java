/*
 * Answers every access question with a fixed value: no reserved namespaces, no org permissions, no
 * identifiers in switch, and every setup entity visible. No method reads its arguments.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** The access of a plain org without special permissions. */
public class TestAccessEvaluator implements AccessEvaluator {
    @Override
    public boolean isReservedNamespace(Namespace namespace) {
        return false;
    }

    @Override
    public boolean hasPermission(PlaceholderOrgPerm orgPerm) {
        return false;
    }

    @Override
    public boolean allowIdentifiersInSwitch() {
        return false;
    }

    @Override
    public boolean isSetupEntityVisibleToType(TypeInfo type, TypeInfo referencingType) {
        // Returns true for any pair, null included, because neither argument is read.
        return true;
    }
}
