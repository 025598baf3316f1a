package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** The value of an annotation parameter (integers are kept as their digits). */
public abstract class AnnotationValue implements Locatable {
    public final Location loc;

    AnnotationValue(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static AnnotationValue _TrueAnnotationValue(Location loc) {
        return new TrueAnnotationValue(loc);
    }

    public static AnnotationValue _FalseAnnotationValue(Location loc) {
        return new FalseAnnotationValue(loc);
    }

    public static AnnotationValue _StringAnnotationValue(Location loc, String value) {
        return new StringAnnotationValue(loc, value);
    }

    public static final class TrueAnnotationValue extends AnnotationValue {

        public TrueAnnotationValue(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class FalseAnnotationValue extends AnnotationValue {

        public FalseAnnotationValue(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class StringAnnotationValue extends AnnotationValue {
        public final String value;

        public StringAnnotationValue(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(TrueAnnotationValue x);
        public abstract void _case(FalseAnnotationValue x);
        public abstract void _case(StringAnnotationValue x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(TrueAnnotationValue x) { _default(x); }
        @Override public void _case(FalseAnnotationValue x) { _default(x); }
        @Override public void _case(StringAnnotationValue x) { _default(x); }

        protected abstract void _default(AnnotationValue x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(TrueAnnotationValue x);
        public abstract R _case(FalseAnnotationValue x);
        public abstract R _case(StringAnnotationValue x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(TrueAnnotationValue x) { return _default(x); }
        @Override public R _case(FalseAnnotationValue x) { return _default(x); }
        @Override public R _case(StringAnnotationValue x) { return _default(x); }

        protected abstract R _default(AnnotationValue x);
    }
}
