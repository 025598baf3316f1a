package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** Variables declared together with one type (fields and locals). */
public final class VariableDecls implements Locatable {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    public static VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }

    @Override
    public Location getLoc() {
        return type.getLoc();
    }
}
