/*
 * Stores a method or constructor declaration: its modifiers, an optional return type, the name,
 * the parameters and an optional body.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;
import java.util.Optional;

/** A method or (with no type) a constructor; no statement for abstract methods. */
public final class MethodDecl extends Node {
    public final List<Modifier> modifiers;
    public final Optional<TypeRef> type;
    public final Identifier name;
    public final List<ParameterRef> parameters;
    public final Optional<Stmnt> stmnt;

    public MethodDecl(List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, List<ParameterRef> parameters, Optional<Stmnt> stmnt) {
        // Located at the method name, not at the first modifier or the return type.
        super(name.getLoc());
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.parameters = parameters;
        this.stmnt = stmnt;
    }
}
