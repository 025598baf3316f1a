package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** A modifier keyword or an annotation. */
public abstract class Modifier implements Locatable {
    public final Location loc;

    Modifier(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static Modifier _PublicModifier(Location loc) {
        return new PublicModifier(loc);
    }

    public static Modifier _PrivateModifier(Location loc) {
        return new PrivateModifier(loc);
    }

    public static Modifier _ProtectedModifier(Location loc) {
        return new ProtectedModifier(loc);
    }

    public static Modifier _GlobalModifier(Location loc) {
        return new GlobalModifier(loc);
    }

    public static Modifier _AbstractModifier(Location loc) {
        return new AbstractModifier(loc);
    }

    public static Modifier _FinalModifier(Location loc) {
        return new FinalModifier(loc);
    }

    public static Modifier _StaticModifier(Location loc) {
        return new StaticModifier(loc);
    }

    public static Modifier _VirtualModifier(Location loc) {
        return new VirtualModifier(loc);
    }

    public static Modifier _OverrideModifier(Location loc) {
        return new OverrideModifier(loc);
    }

    public static Modifier _TransientModifier(Location loc) {
        return new TransientModifier(loc);
    }

    public static Modifier _TestMethodModifier(Location loc) {
        return new TestMethodModifier(loc);
    }

    public static Modifier _WebServiceModifier(Location loc) {
        return new WebServiceModifier(loc);
    }

    public static Modifier _WithSharingModifier(Location loc) {
        return new WithSharingModifier(loc);
    }

    public static Modifier _WithoutSharingModifier(Location loc) {
        return new WithoutSharingModifier(loc);
    }

    public static Modifier _InheritedSharingModifier(Location loc) {
        return new InheritedSharingModifier(loc);
    }

    public static Modifier _Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
        return new Annotation(loc, name, parameters);
    }

    public static final class PublicModifier extends Modifier {

        public PublicModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class PrivateModifier extends Modifier {

        public PrivateModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ProtectedModifier extends Modifier {

        public ProtectedModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class GlobalModifier extends Modifier {

        public GlobalModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class AbstractModifier extends Modifier {

        public AbstractModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class FinalModifier extends Modifier {

        public FinalModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class StaticModifier extends Modifier {

        public StaticModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class VirtualModifier extends Modifier {

        public VirtualModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class OverrideModifier extends Modifier {

        public OverrideModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TransientModifier extends Modifier {

        public TransientModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TestMethodModifier extends Modifier {

        public TestMethodModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class WebServiceModifier extends Modifier {

        public WebServiceModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class WithSharingModifier extends Modifier {

        public WithSharingModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class WithoutSharingModifier extends Modifier {

        public WithoutSharingModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InheritedSharingModifier extends Modifier {

        public InheritedSharingModifier(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class Annotation extends Modifier {
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            super(loc);
            this.name = name;
            this.parameters = parameters;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(PublicModifier x);
        public abstract void _case(PrivateModifier x);
        public abstract void _case(ProtectedModifier x);
        public abstract void _case(GlobalModifier x);
        public abstract void _case(AbstractModifier x);
        public abstract void _case(FinalModifier x);
        public abstract void _case(StaticModifier x);
        public abstract void _case(VirtualModifier x);
        public abstract void _case(OverrideModifier x);
        public abstract void _case(TransientModifier x);
        public abstract void _case(TestMethodModifier x);
        public abstract void _case(WebServiceModifier x);
        public abstract void _case(WithSharingModifier x);
        public abstract void _case(WithoutSharingModifier x);
        public abstract void _case(InheritedSharingModifier x);
        public abstract void _case(Annotation x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(PublicModifier x) { _default(x); }
        @Override public void _case(PrivateModifier x) { _default(x); }
        @Override public void _case(ProtectedModifier x) { _default(x); }
        @Override public void _case(GlobalModifier x) { _default(x); }
        @Override public void _case(AbstractModifier x) { _default(x); }
        @Override public void _case(FinalModifier x) { _default(x); }
        @Override public void _case(StaticModifier x) { _default(x); }
        @Override public void _case(VirtualModifier x) { _default(x); }
        @Override public void _case(OverrideModifier x) { _default(x); }
        @Override public void _case(TransientModifier x) { _default(x); }
        @Override public void _case(TestMethodModifier x) { _default(x); }
        @Override public void _case(WebServiceModifier x) { _default(x); }
        @Override public void _case(WithSharingModifier x) { _default(x); }
        @Override public void _case(WithoutSharingModifier x) { _default(x); }
        @Override public void _case(InheritedSharingModifier x) { _default(x); }
        @Override public void _case(Annotation x) { _default(x); }

        protected abstract void _default(Modifier x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(PublicModifier x);
        public abstract R _case(PrivateModifier x);
        public abstract R _case(ProtectedModifier x);
        public abstract R _case(GlobalModifier x);
        public abstract R _case(AbstractModifier x);
        public abstract R _case(FinalModifier x);
        public abstract R _case(StaticModifier x);
        public abstract R _case(VirtualModifier x);
        public abstract R _case(OverrideModifier x);
        public abstract R _case(TransientModifier x);
        public abstract R _case(TestMethodModifier x);
        public abstract R _case(WebServiceModifier x);
        public abstract R _case(WithSharingModifier x);
        public abstract R _case(WithoutSharingModifier x);
        public abstract R _case(InheritedSharingModifier x);
        public abstract R _case(Annotation x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(PublicModifier x) { return _default(x); }
        @Override public R _case(PrivateModifier x) { return _default(x); }
        @Override public R _case(ProtectedModifier x) { return _default(x); }
        @Override public R _case(GlobalModifier x) { return _default(x); }
        @Override public R _case(AbstractModifier x) { return _default(x); }
        @Override public R _case(FinalModifier x) { return _default(x); }
        @Override public R _case(StaticModifier x) { return _default(x); }
        @Override public R _case(VirtualModifier x) { return _default(x); }
        @Override public R _case(OverrideModifier x) { return _default(x); }
        @Override public R _case(TransientModifier x) { return _default(x); }
        @Override public R _case(TestMethodModifier x) { return _default(x); }
        @Override public R _case(WebServiceModifier x) { return _default(x); }
        @Override public R _case(WithSharingModifier x) { return _default(x); }
        @Override public R _case(WithoutSharingModifier x) { return _default(x); }
        @Override public R _case(InheritedSharingModifier x) { return _default(x); }
        @Override public R _case(Annotation x) { return _default(x); }

        protected abstract R _default(Modifier x);
    }
}
