package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** A class declaration. */
public final class ClassDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<TypeRef> typeArguments;
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    public final List<BlockMember> members;

    public ClassDecl(Location loc, List<Modifier> modifiers, Identifier name, List<TypeRef> typeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces, List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.typeArguments = typeArguments;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
