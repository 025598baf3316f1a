/*
 * Describes a class by its modifiers, name, optional superclass, implemented interfaces and body
 * members.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;
import java.util.Optional;

/** A class declaration. */
public final class ClassDecl extends Node {
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Empty when no superclass is given.
     */
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    public final List<BlockMember> members;

    public ClassDecl(List<Modifier> modifiers, Identifier name, Optional<TypeRef> superClass, List<TypeRef> interfaces, List<BlockMember> members) {
        // The node's location is the name's, not that of the first modifier.
        super(name.getLoc());
        this.modifiers = modifiers;
        this.name = name;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }
}
