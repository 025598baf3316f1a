package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** An interface declaration. */
public final class InterfaceDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<TypeRef> superInterfaces;
    public final List<BlockMember> members;

    public InterfaceDecl(Location loc, List<Modifier> modifiers, Identifier name, List<TypeRef> superInterfaces, List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.superInterfaces = superInterfaces;
        this.members = members;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
