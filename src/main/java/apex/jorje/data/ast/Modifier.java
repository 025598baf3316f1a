/*
 * Models modifier keywords and annotations as subclasses of one abstract node, with visitor-style
 * dispatch through match. Each keyword subclass carries only its location, while Annotation also
 * carries a name and a parameter list. Callers implement MatchBlock with one _case per subclass
 * and call match. match hands the node to the overload for its own type and returns that
 * overload's result. Adding a subclass therefore means adding a _case to MatchBlock and to every
 * implementation of it.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

import java.util.List;

/** A modifier keyword or an annotation. */
public abstract class Modifier extends Node {
    /**
     * Package-private, so subclasses can only be declared in this package; the shown ones are each
     * listed in MatchBlock.
     */
    Modifier(Location loc) {
        super(loc);
    }

    /**
     * Dispatches to the MatchBlock overload for the runtime subclass: each subclass overrides it
     * with block._case(this), where the static type of this inside that subclass selects the
     * overload at compile time.
     */
    public abstract <R> R match(MatchBlock<R> block);

    /**
     * The keyword modifiers below hold no data beyond their location and differ only by class,
     * which is what match uses to pick the case.
     */
    public static final class PublicModifier extends Modifier {
        public PublicModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class PrivateModifier extends Modifier {
        public PrivateModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ProtectedModifier extends Modifier {
        public ProtectedModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class GlobalModifier extends Modifier {
        public GlobalModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class AbstractModifier extends Modifier {
        public AbstractModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class FinalModifier extends Modifier {
        public FinalModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class StaticModifier extends Modifier {
        public StaticModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class VirtualModifier extends Modifier {
        public VirtualModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class OverrideModifier extends Modifier {
        public OverrideModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TransientModifier extends Modifier {
        public TransientModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TestMethodModifier extends Modifier {
        public TestMethodModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class WebServiceModifier extends Modifier {
        public WebServiceModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * The three sharing modifiers are separate types, so a MatchBlock must handle with, without
     * and inherited sharing individually.
     */
    public static final class WithSharingModifier extends Modifier {
        public WithSharingModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class WithoutSharingModifier extends Modifier {
        public WithoutSharingModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InheritedSharingModifier extends Modifier {
        public InheritedSharingModifier(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * The only modifier that carries data: the annotation's name and its parameter list.
     */
    public static final class Annotation extends Modifier {
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        /**
         * The location is passed in separately, unlike the declarations that take theirs from
         * their name identifier.
         */
        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            super(loc);
            this.name = name;
            this.parameters = parameters;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Visitor over all sixteen Modifier subclasses; an implementation must return an R for each.
     * Java picks the overload from the argument's static type, so passing a plain Modifier to
     * _case does not compile. Call match on the node instead.
     */
    public interface MatchBlock<R> {
        R _case(PublicModifier x);
        R _case(PrivateModifier x);
        R _case(ProtectedModifier x);
        R _case(GlobalModifier x);
        R _case(AbstractModifier x);
        R _case(FinalModifier x);
        R _case(StaticModifier x);
        R _case(VirtualModifier x);
        R _case(OverrideModifier x);
        R _case(TransientModifier x);
        R _case(TestMethodModifier x);
        R _case(WebServiceModifier x);
        R _case(WithSharingModifier x);
        R _case(WithoutSharingModifier x);
        R _case(InheritedSharingModifier x);
        R _case(Annotation x);
    }
}
