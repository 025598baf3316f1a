/*
 * Groups variables that share one type and modifier list. The group is located where its type
 * starts, so it is Locations.NONE when the type has no names. The static factory only forwards to
 * the constructor.
 */
package apex.jorje.data.ast;

import java.util.List;

/** Variables declared together with one type (fields and locals). */
public final class VariableDecls extends Node {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        super(type.getLoc());
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    public static VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }
}
