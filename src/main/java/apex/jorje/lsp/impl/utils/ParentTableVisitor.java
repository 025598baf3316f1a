package apex.jorje.lsp.impl.utils;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Visits a type declaration and then each parent it names; a false answer stops the walk. */
public interface ParentTableVisitor {
    boolean visit(Compilation node);

    /**
     * typeInfo is the resolved parent matched to typeRef by position. Returning false ends the
     * walk.
     */
    boolean visit(TypeRef typeRef, TypeInfo typeInfo);
}
