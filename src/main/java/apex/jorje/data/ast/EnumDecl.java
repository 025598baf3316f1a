package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** An enum declaration with its constants. */
public final class EnumDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<Identifier> members;

    public EnumDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
