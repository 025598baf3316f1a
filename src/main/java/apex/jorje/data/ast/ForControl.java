package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.Optional;

/** The header of a for loop. */
public abstract class ForControl implements Locatable {
    public final Location loc;

    ForControl(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static ForControl _CStyleForControl(Location loc, Optional<ForInits> inits, Optional<Expr> condition, Optional<Expr> control) {
        return new CStyleForControl(loc, inits, condition, control);
    }

    public static ForControl _EnhancedForControl(Location loc, Optional<TypeRef> type, ForInit init, Expr iterable) {
        return new EnhancedForControl(loc, type, init, iterable);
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

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class EnhancedForControl extends ForControl {
        public final Optional<TypeRef> type;
        public final ForInit init;
        public final Expr iterable;

        public EnhancedForControl(Location loc, Optional<TypeRef> type, ForInit init, Expr iterable) {
            super(loc);
            this.type = type;
            this.init = init;
            this.iterable = iterable;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(CStyleForControl x);
        public abstract void _case(EnhancedForControl x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(CStyleForControl x) { _default(x); }
        @Override public void _case(EnhancedForControl x) { _default(x); }

        protected abstract void _default(ForControl x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(CStyleForControl x);
        public abstract R _case(EnhancedForControl x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(CStyleForControl x) { return _default(x); }
        @Override public R _case(EnhancedForControl x) { return _default(x); }

        protected abstract R _default(ForControl x);
    }
}
