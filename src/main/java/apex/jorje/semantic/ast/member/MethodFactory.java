/*
 * Builds Method nodes for generated members from a MethodInfo builder, and for source methods from
 * a parsed declaration.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Creates method nodes. */
public final class MethodFactory {
    private MethodFactory() {}

    /** All but the static initializer join the method table at once. */
    public static Method create(AstNode parent, StandardMethodInfo.Builder builder, Statement body) {
        MethodInfo methodInfo = builder.build();
        if (!methodInfo.getName().equals("<clinit>")) {
            methodInfo.getDefiningType().methods().add(methodInfo);
        }
        return new Method(methodInfo, body);
    }

    public static Method createUserMethod(AstNode parent, ModifierGroup modifiers, MethodDecl decl) {
        TypeInfo definingType = parent.getDefiningType();
        // The declaration's own modifiers, read for the code unit's version, are added to a copy
        // of the caller's group, so inherited and written modifiers combine.
        return new Method(definingType,
                modifiers.copy().addModifiers(decl.modifiers, definingType.getCodeUnitDetails().getVersion()).build(),
                decl);
    }
}
