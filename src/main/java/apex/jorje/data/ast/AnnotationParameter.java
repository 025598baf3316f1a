/*
 * Models the two forms of annotation parameter as AST nodes, which callers read through a matcher.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

/** A parameter of an annotation: key=value, or a single keyless string. */
public abstract class AnnotationParameter extends Node {
    /**
     * Package-private, so only classes in this package can extend it.
     */
    AnnotationParameter(Location loc) {
        super(loc);
    }

    /**
     * Each subclass calls the _case overload for its own type, so a MatchBlock handles each kind
     * without casts; the caller chooses the result type R.
     */
    public abstract <R> R match(MatchBlock<R> block);

    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
            super(loc);
            this.key = key;
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class AnnotationString extends AnnotationParameter {
        public final String value;

        public AnnotationString(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public interface MatchBlock<R> {
        R _case(AnnotationKeyValue x);
        R _case(AnnotationString x);
    }
}
