/*
 * Turns parsed enum constant names and field declarations into Field nodes, returned as immutable
 * lists in source order.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Creates field nodes. */
public final class FieldFactory {
    private FieldFactory() {}

    /**
     * Each constant's type is the enum itself, and since the FieldInfo-taking constructor declares
     * at once, every constant is in the enum's field table when this returns.
     */
    public static List<Field> createEnumFields(UserEnum node, ModifierGroup modifiers, List<Identifier> names) {
        TypeInfo type = node.getDefiningType();
        return names.stream()
                .map(name -> new Field(StandardFieldInfo.builder()
                        .setName(name.getValue())
                        .setType(type)
                        .setModifiers(modifiers)
                        .setDefiningType(type)
                        .setLoc(name.getLoc())
                        .build()))
                .collect(ImmutableList.toImmutableList());
    }

    public static List<Field> createFields(AstNode parent, VariableDecls decls) {
        TypeInfo type = parent.getDefiningType();
        // One modifier group, parsed against the code unit's version, is shared by every
        // declarator in the statement; public Integer a, b = 2 gives two Fields with the same
        // modifiers and type ref but their own VariableDecl.
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(decls.modifiers, type.getCodeUnitDetails().getVersion())
                .build();
        return decls.decls.stream()
                .map(decl -> new Field(type, modifiers, decls.type, decl))
                .collect(ImmutableList.toImmutableList());
    }
}
