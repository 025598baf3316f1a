package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** What a new expression creates (located at its type). */
public abstract class NewObject implements Locatable {
    public final Location loc;

    NewObject(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static NewObject _NewStandard(TypeRef type, List<Expr> inputParameters) {
        return new NewStandard(type, inputParameters);
    }

    public static NewObject _NewKeyValue(TypeRef type, List<NameValueParameter> keyValues) {
        return new NewKeyValue(type, keyValues);
    }

    public static NewObject _NewListInit(List<TypeRef> types, Optional<Expr> expr) {
        return new NewListInit(types, expr);
    }

    public static NewObject _NewListLiteral(List<TypeRef> types, List<Expr> values) {
        return new NewListLiteral(types, values);
    }

    public static NewObject _NewSetInit(List<TypeRef> types, Optional<Expr> expr) {
        return new NewSetInit(types, expr);
    }

    public static NewObject _NewSetLiteral(List<TypeRef> types, List<Expr> values) {
        return new NewSetLiteral(types, values);
    }

    public static NewObject _NewMapInit(List<TypeRef> types, Optional<Expr> expr) {
        return new NewMapInit(types, expr);
    }

    public static NewObject _NewMapLiteral(List<TypeRef> types, List<MapLiteralKeyValue> pairs) {
        return new NewMapLiteral(types, pairs);
    }

    public static final class NewStandard extends NewObject {
        public final TypeRef type;
        public final List<Expr> inputParameters;

        public NewStandard(TypeRef type, List<Expr> inputParameters) {
            super(type.getLoc());
            this.type = type;
            this.inputParameters = inputParameters;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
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

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewListInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewListInit(List<TypeRef> types, Optional<Expr> expr) {
            super(types.get(0).getLoc());
            this.types = types;
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewListLiteral extends NewObject {
        public final List<TypeRef> types;
        public final List<Expr> values;

        public NewListLiteral(List<TypeRef> types, List<Expr> values) {
            super(types.get(0).getLoc());
            this.types = types;
            this.values = values;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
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

        @Override public void _switch(SwitchBlock block) { block._case(this); }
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

        @Override public void _switch(SwitchBlock block) { block._case(this); }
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

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewMapLiteral extends NewObject {
        public final List<TypeRef> types;
        public final List<MapLiteralKeyValue> pairs;

        public NewMapLiteral(List<TypeRef> types, List<MapLiteralKeyValue> pairs) {
            super(types.get(0).getLoc());
            this.types = types;
            this.pairs = pairs;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(NewStandard x);
        public abstract void _case(NewKeyValue x);
        public abstract void _case(NewListInit x);
        public abstract void _case(NewListLiteral x);
        public abstract void _case(NewSetInit x);
        public abstract void _case(NewSetLiteral x);
        public abstract void _case(NewMapInit x);
        public abstract void _case(NewMapLiteral x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(NewStandard x) { _default(x); }
        @Override public void _case(NewKeyValue x) { _default(x); }
        @Override public void _case(NewListInit x) { _default(x); }
        @Override public void _case(NewListLiteral x) { _default(x); }
        @Override public void _case(NewSetInit x) { _default(x); }
        @Override public void _case(NewSetLiteral x) { _default(x); }
        @Override public void _case(NewMapInit x) { _default(x); }
        @Override public void _case(NewMapLiteral x) { _default(x); }

        protected abstract void _default(NewObject x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(NewStandard x);
        public abstract R _case(NewKeyValue x);
        public abstract R _case(NewListInit x);
        public abstract R _case(NewListLiteral x);
        public abstract R _case(NewSetInit x);
        public abstract R _case(NewSetLiteral x);
        public abstract R _case(NewMapInit x);
        public abstract R _case(NewMapLiteral x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(NewStandard x) { return _default(x); }
        @Override public R _case(NewKeyValue x) { return _default(x); }
        @Override public R _case(NewListInit x) { return _default(x); }
        @Override public R _case(NewListLiteral x) { return _default(x); }
        @Override public R _case(NewSetInit x) { return _default(x); }
        @Override public R _case(NewSetLiteral x) { return _default(x); }
        @Override public R _case(NewMapInit x) { return _default(x); }
        @Override public R _case(NewMapLiteral x) { return _default(x); }

        protected abstract R _default(NewObject x);
    }
}
