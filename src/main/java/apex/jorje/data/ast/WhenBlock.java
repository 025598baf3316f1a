/*
 * Models the branches of a switch statement. A value branch matches listed values, a type branch
 * matches a type and names an identifier, and the else branch matches the rest. Unlike the other
 * node hierarchies here, WhenBlock has no match method, so callers distinguish the three
 * subclasses by their class.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

import java.util.List;

/** A when branch of a switch statement. */
public abstract class WhenBlock extends Node {
    WhenBlock(Location loc) {
        super(loc);
    }

    public static final class ValueWhen extends WhenBlock {
        public final List<WhenCase> whenCases;
        public final Stmnt stmnt;

        public ValueWhen(Location loc, List<WhenCase> whenCases, Stmnt stmnt) {
            super(loc);
            this.whenCases = whenCases;
            this.stmnt = stmnt;
        }
    }

    public static final class TypeWhen extends WhenBlock {
        public final TypeRef typeRef;
        /**
         * The identifier written after the type in a type branch.
         */
        public final Identifier name;
        public final Stmnt stmnt;

        public TypeWhen(Location loc, TypeRef typeRef, Identifier name, Stmnt stmnt) {
            super(loc);
            this.typeRef = typeRef;
            this.name = name;
            this.stmnt = stmnt;
        }
    }

    public static final class ElseWhen extends WhenBlock {
        public final Stmnt stmnt;

        public ElseWhen(Location loc, Stmnt stmnt) {
            super(loc);
            this.stmnt = stmnt;
        }
    }
}
