/*
 * Represents the two forms of a for loop header as subclasses of one abstract node. The classic
 * form holds three parts, and any of them may be absent. The enhanced form holds an optional type,
 * a loop variable and the expression it iterates over.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.Optional;

/** The header of a for loop. */
public abstract class ForControl extends Node {
    /**
     * Package-private, so subclasses can only be declared in this package.
     */
    ForControl(Location loc) {
        super(loc);
    }

    public static final class CStyleForControl extends ForControl {
        public final Optional<ForInits> inits;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        public CStyleForControl(Location loc, Optional<ForInits> inits, Optional<Expr> condition, Optional<Expr> control) {
            super(loc);
            this.inits = inits;
            this.condition = condition;
            this.control = control;
        }
    }

    public static final class EnhancedForControl extends ForControl {
        /**
         * The loop variable's declared type, which may be absent; the name and any value sit in
         * init.
         */
        public final Optional<TypeRef> type;
        public final ForInit init;
        public final Expr iterable;

        public EnhancedForControl(Location loc, Optional<TypeRef> type, ForInit init, Expr iterable) {
            super(loc);
            this.type = type;
            this.init = init;
            this.iterable = iterable;
        }
    }
}
