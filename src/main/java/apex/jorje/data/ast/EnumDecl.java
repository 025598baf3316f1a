/*
 * Describes an enum by its modifiers, name and constant names; the node takes its location from
 * the enum's name.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;

/** An enum declaration with its constants. */
public final class EnumDecl extends Node {
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<Identifier> members;

    public EnumDecl(List<Modifier> modifiers, Identifier name, List<Identifier> members) {
        super(name.getLoc());
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }
}
