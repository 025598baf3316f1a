/*
 * Models one value listed in a when branch, either a literal expression or a dotted identifier
 * path, with match dispatch over the two kinds.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

import java.util.List;

/** A value of a when branch: a literal or a (possibly qualified) enum value or constant. */
public abstract class WhenCase extends Node {
    WhenCase(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public static final class LiteralCase extends WhenCase {
        public final Expr expr;

        public LiteralCase(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class EnumCase extends WhenCase {
        /**
         * Path segments in written order: one identifier for a bare name, more for a qualified
         * one.
         */
        public final List<Identifier> identifiers;

        public EnumCase(Location loc, List<Identifier> identifiers) {
            super(loc);
            this.identifiers = identifiers;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Only two cases, so a visitor here needs just a literal handler and an identifier-path
     * handler.
     */
    public interface MatchBlock<R> {
        R _case(LiteralCase x);
        R _case(EnumCase x);
    }
}
