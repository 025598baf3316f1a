package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A parameter of an annotation: key=value, or a single keyless string. */
public abstract class AnnotationParameter implements Locatable {
    public final Location loc;

    AnnotationParameter(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static AnnotationParameter _AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
        return new AnnotationKeyValue(loc, key, value);
    }

    public static AnnotationParameter _AnnotationString(Location loc, String value) {
        return new AnnotationString(loc, value);
    }

    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
            super(loc);
            this.key = key;
            this.value = value;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class AnnotationString extends AnnotationParameter {
        public final String value;

        public AnnotationString(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(AnnotationKeyValue x);
        public abstract void _case(AnnotationString x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(AnnotationKeyValue x) { _default(x); }
        @Override public void _case(AnnotationString x) { _default(x); }

        protected abstract void _default(AnnotationParameter x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(AnnotationKeyValue x);
        public abstract R _case(AnnotationString x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(AnnotationKeyValue x) { return _default(x); }
        @Override public R _case(AnnotationString x) { return _default(x); }

        protected abstract R _default(AnnotationParameter x);
    }
}
