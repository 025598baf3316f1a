/*
 * Describes what a new expression builds. It may be a standard constructor call, a name=value
 * form, or a list, set or map. A list, set or map is created either from an optional initializer
 * expression or from literal values. Each variant is a subclass whose location comes from its
 * type, and match routes it to the matching MatchBlock case.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** What a new expression creates (located at its type). */
public abstract class NewObject extends Node {
    /**
     * Package-private, so variants can only be added inside this package.
     */
    NewObject(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public static final class NewStandard extends NewObject {
        public final TypeRef type;
        public final List<Expr> inputParameters;

        public NewStandard(TypeRef type, List<Expr> inputParameters) {
            // The location is the type's start; TypeRef.getLoc yields Locations.NONE when the type
            // has no names.
            super(type.getLoc());
            this.type = type;
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewKeyValue extends NewObject {
        public final TypeRef type;
        public final List<NameValueParameter> keyValues;

        public NewKeyValue(TypeRef type, List<NameValueParameter> keyValues) {
            super(type.getLoc());
            this.type = type;
            this.keyValues = keyValues;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewListInit extends NewObject {
        public final List<TypeRef> types;
        /**
         * Empty when the creation has no initializer expression.
         */
        public final Optional<Expr> expr;

        public NewListInit(List<TypeRef> types, Optional<Expr> expr) {
            // Takes the location from the first type, so types must hold at least one entry or
            // List.get throws IndexOutOfBoundsException. The same holds for each list, set and map
            // variant below.
            super(types.get(0).getLoc());
            this.types = types;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewListLiteral extends NewObject {
        public final List<TypeRef> types;
        /**
         * Element expressions in the order of the list as given.
         */
        public final List<Expr> values;

        public NewListLiteral(List<TypeRef> types, List<Expr> values) {
            super(types.get(0).getLoc());
            this.types = types;
            this.values = values;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewSetInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewSetInit(List<TypeRef> types, Optional<Expr> expr) {
            super(types.get(0).getLoc());
            this.types = types;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewSetLiteral extends NewObject {
        public final List<TypeRef> types;
        public final List<Expr> values;

        public NewSetLiteral(List<TypeRef> types, List<Expr> values) {
            super(types.get(0).getLoc());
            this.types = types;
            this.values = values;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewMapInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewMapInit(List<TypeRef> types, Optional<Expr> expr) {
            super(types.get(0).getLoc());
            this.types = types;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewMapLiteral extends NewObject {
        public final List<TypeRef> types;
        /**
         * Key/value pairs, each located at its key expression.
         */
        public final List<MapLiteralKeyValue> pairs;

        public NewMapLiteral(List<TypeRef> types, List<MapLiteralKeyValue> pairs) {
            super(types.get(0).getLoc());
            this.types = types;
            this.pairs = pairs;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * One case per NewObject variant, eight in all; match selects the overload by the runtime
     * subclass.
     */
    public interface MatchBlock<R> {
        R _case(NewStandard x);
        R _case(NewKeyValue x);
        R _case(NewListInit x);
        R _case(NewListLiteral x);
        R _case(NewSetInit x);
        R _case(NewSetLiteral x);
        R _case(NewMapInit x);
        R _case(NewMapLiteral x);
    }
}
