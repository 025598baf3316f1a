/*
 * Visits a class or interface declaration, then the parents it writes. Each written reference is
 * paired with the resolved type at the same position in the type's parent table. Any false
 * returned by the visitor stops the walk.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import java.util.List;

/** Walks a declaration, then each parent it names with its resolved type. */
public final class ParentTableUtil {
    private ParentTableUtil() {
    }

    public static void walkUserClassParentTable(UserClass node, ParentTableVisitor visitor) {
        ParentTable parents = node.getDefiningType().parents();
        // The declaration is visited first, then the superclass if one is written. A false from
        // either visit skips the interfaces.
        if (visitor.visit(node) && (node.getSuperClassRef().isEmpty()
            || visitor.visit(node.getSuperClassRef().get(), parents.superType()))) {
            walkInterfaces(node.getInterfaceRefs(), parents, visitor);
        }
    }

    public static void walkInterfaceParentTable(UserInterface node, ParentTableVisitor visitor) {
        if (visitor.visit(node)) {
            walkInterfaces(node.getInterfaceRefs(), node.getDefiningType().parents(), visitor);
        }
    }

    private static void walkInterfaces(List<TypeRef> refs, ParentTable parents, ParentTableVisitor visitor) {
        List<TypeInfo> types = parents.interfaces();
        // Written references and resolved interfaces are paired by index. The loop stops at the
        // end of the shorter list or at the first false.
        for (int i = 0; i < refs.size() && i < types.size() && visitor.visit(refs.get(i), types.get(i)); i++) {
            // each visit is the loop's condition
        }
    }
}
