package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** A when branch of a switch statement. */
public abstract class WhenBlock implements Locatable {
    public final Location loc;

    WhenBlock(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static WhenBlock _ValueWhen(Location loc, List<WhenCase> whenCases, Stmnt stmnt) {
        return new ValueWhen(loc, whenCases, stmnt);
    }

    public static WhenBlock _TypeWhen(Location loc, TypeRef typeRef, Identifier name, Stmnt stmnt) {
        return new TypeWhen(loc, typeRef, name, stmnt);
    }

    public static WhenBlock _ElseWhen(Location loc, Stmnt stmnt) {
        return new ElseWhen(loc, stmnt);
    }

    public static final class ValueWhen extends WhenBlock {
        public final List<WhenCase> whenCases;
        public final Stmnt stmnt;

        public ValueWhen(Location loc, List<WhenCase> whenCases, Stmnt stmnt) {
            super(loc);
            this.whenCases = whenCases;
            this.stmnt = stmnt;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TypeWhen extends WhenBlock {
        public final TypeRef typeRef;
        public final Identifier name;
        public final Stmnt stmnt;

        public TypeWhen(Location loc, TypeRef typeRef, Identifier name, Stmnt stmnt) {
            super(loc);
            this.typeRef = typeRef;
            this.name = name;
            this.stmnt = stmnt;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ElseWhen extends WhenBlock {
        public final Stmnt stmnt;

        public ElseWhen(Location loc, Stmnt stmnt) {
            super(loc);
            this.stmnt = stmnt;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(ValueWhen x);
        public abstract void _case(TypeWhen x);
        public abstract void _case(ElseWhen x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(ValueWhen x) { _default(x); }
        @Override public void _case(TypeWhen x) { _default(x); }
        @Override public void _case(ElseWhen x) { _default(x); }

        protected abstract void _default(WhenBlock x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(ValueWhen x);
        public abstract R _case(TypeWhen x);
        public abstract R _case(ElseWhen x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(ValueWhen x) { return _default(x); }
        @Override public R _case(TypeWhen x) { return _default(x); }
        @Override public R _case(ElseWhen x) { return _default(x); }

        protected abstract R _default(WhenBlock x);
    }
}
