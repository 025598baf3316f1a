/*
 * Holds an interface declaration's modifiers, name, extended interfaces and member list.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;

/** An interface declaration. */
public final class InterfaceDecl extends Node {
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<TypeRef> superInterfaces;
    public final List<BlockMember> members;

    public InterfaceDecl(List<Modifier> modifiers, Identifier name, List<TypeRef> superInterfaces, List<BlockMember> members) {
        // The node takes its location from the name identifier, so it points at the name rather
        // than at any leading modifier.
        super(name.getLoc());
        this.modifiers = modifiers;
        this.name = name;
        this.superInterfaces = superInterfaces;
        this.members = members;
    }
}
