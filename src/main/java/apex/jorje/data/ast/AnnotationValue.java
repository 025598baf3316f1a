/*
 * Models an annotation parameter's value as one of three AST node kinds, which callers read
 * through a value-returning matcher.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/** The value of an annotation parameter (integers are kept as their digits). */
public abstract class AnnotationValue extends Node {
    AnnotationValue(Location loc) {
        super(loc);
    }

    /**
     * Each subclass calls the _case overload for its own type.
     */
    public abstract <R> R match(MatchBlock<R> block);

    /**
     * Factory that returns the string kind typed as the base class.
     */
    public static AnnotationValue _StringAnnotationValue(Location loc, String value) {
        return new StringAnnotationValue(loc, value);
    }

    /**
     * True and false are separate classes with no field, so the boolean is carried by the type
     * alone.
     */
    public static final class TrueAnnotationValue extends AnnotationValue {
        public TrueAnnotationValue(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class FalseAnnotationValue extends AnnotationValue {
        public FalseAnnotationValue(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class StringAnnotationValue extends AnnotationValue {
        public final String value;

        public StringAnnotationValue(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Has no default variant, so implementers must handle all three kinds.
     */
    public interface MatchBlock<R> {
        R _case(TrueAnnotationValue x);
        R _case(FalseAnnotationValue x);
        R _case(StringAnnotationValue x);
    }
}
