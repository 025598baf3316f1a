package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** A value of a when branch: a literal or a (possibly qualified) enum value or constant. */
public abstract class WhenCase implements Locatable {
    public final Location loc;

    WhenCase(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static WhenCase _LiteralCase(Location loc, Expr expr) {
        return new LiteralCase(loc, expr);
    }

    public static WhenCase _EnumCase(Location loc, List<Identifier> identifiers) {
        return new EnumCase(loc, identifiers);
    }

    public static final class LiteralCase extends WhenCase {
        public final Expr expr;

        public LiteralCase(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class EnumCase extends WhenCase {
        public final List<Identifier> identifiers;

        public EnumCase(Location loc, List<Identifier> identifiers) {
            super(loc);
            this.identifiers = identifiers;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(LiteralCase x);
        public abstract void _case(EnumCase x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(LiteralCase x) { _default(x); }
        @Override public void _case(EnumCase x) { _default(x); }

        protected abstract void _default(WhenCase x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(LiteralCase x);
        public abstract R _case(EnumCase x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(LiteralCase x) { return _default(x); }
        @Override public R _case(EnumCase x) { return _default(x); }

        protected abstract R _default(WhenCase x);
    }
}
