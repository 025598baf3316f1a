package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** An expression. */
public abstract class Expr implements Locatable {
    public final Location loc;

    Expr(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static Expr _LiteralExpr(Location loc, LiteralType type, Object literal) {
        return new LiteralExpr(loc, type, literal);
    }

    public static Expr _VariableExpr(Optional<Expr> dottedExpr, List<Identifier> names) {
        return new VariableExpr(dottedExpr, names);
    }

    public static Expr _MethodCallExpr(Optional<Expr> dottedExpr, List<Identifier> names, List<Expr> inputParameters) {
        return new MethodCallExpr(dottedExpr, names, inputParameters);
    }

    public static Expr _ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
        return new ThisMethodCallExpr(loc, inputParameters);
    }

    public static Expr _SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
        return new SuperMethodCallExpr(loc, inputParameters);
    }

    public static Expr _NewExpr(Location loc, NewObject creator) {
        return new NewExpr(loc, creator);
    }

    public static Expr _ArrayExpr(Expr expr, Expr index) {
        return new ArrayExpr(expr, index);
    }

    public static Expr _BinaryExpr(Expr left, BinaryOp op, Expr right) {
        return new BinaryExpr(left, op, right);
    }

    public static Expr _BooleanExpr(Expr left, BooleanOp op, Expr right) {
        return new BooleanExpr(left, op, right);
    }

    public static Expr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    public static Expr _PrefixExpr(Location loc, PrefixOp op, Expr expr) {
        return new PrefixExpr(loc, op, expr);
    }

    public static Expr _PostfixExpr(Location loc, Expr expr, PostfixOp op) {
        return new PostfixExpr(loc, expr, op);
    }

    public static Expr _TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
        return new TernaryExpr(condition, trueExpr, falseExpr);
    }

    public static Expr _CastExpr(Location loc, TypeRef type, Expr expr) {
        return new CastExpr(loc, type, expr);
    }

    public static Expr _InstanceOf(Expr expr, TypeRef type) {
        return new InstanceOf(expr, type);
    }

    public static Expr _ClassRefExpr(Location loc, TypeRef type) {
        return new ClassRefExpr(loc, type);
    }

    public static Expr _ThisVariableExpr(Location loc) {
        return new ThisVariableExpr(loc);
    }

    public static Expr _SuperVariableExpr(Location loc) {
        return new SuperVariableExpr(loc);
    }

    public static Expr _TriggerVariableExpr(Location loc, Identifier variable) {
        return new TriggerVariableExpr(loc, variable);
    }

    public static Expr _SoqlExpr(Location loc, String rawQuery, List<Expr> bindings) {
        return new SoqlExpr(loc, rawQuery, bindings);
    }

    public static Expr _SoslExpr(Location loc, String rawQuery, List<Expr> bindings) {
        return new SoslExpr(loc, rawQuery, bindings);
    }

    public static Expr _NestedExpr(Location loc, Expr expr) {
        return new NestedExpr(loc, expr);
    }

    public static final class LiteralExpr extends Expr {
        public final LiteralType type;
        public final Object literal;

        public LiteralExpr(Location loc, LiteralType type, Object literal) {
            super(loc);
            this.type = type;
            this.literal = literal;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class VariableExpr extends Expr {
        public final Optional<Expr> dottedExpr;
        public final List<Identifier> names;

        public VariableExpr(Optional<Expr> dottedExpr, List<Identifier> names) {
            super(names.isEmpty() ? dottedExpr.get().getLoc() : names.get(0).getLoc());
            this.dottedExpr = dottedExpr;
            this.names = names;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class MethodCallExpr extends Expr {
        public final Optional<Expr> dottedExpr;
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public MethodCallExpr(Optional<Expr> dottedExpr, List<Identifier> names, List<Expr> inputParameters) {
            super(names.isEmpty() ? dottedExpr.get().getLoc() : names.get(0).getLoc());
            this.dottedExpr = dottedExpr;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ThisMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SuperMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewExpr extends Expr {
        public final NewObject creator;

        public NewExpr(Location loc, NewObject creator) {
            super(loc);
            this.creator = creator;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ArrayExpr extends Expr {
        public final Expr expr;
        public final Expr index;

        public ArrayExpr(Expr expr, Expr index) {
            super(expr.getLoc());
            this.expr = expr;
            this.index = index;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class BinaryExpr extends Expr {
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        public BinaryExpr(Expr left, BinaryOp op, Expr right) {
            super(left.getLoc());
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class BooleanExpr extends Expr {
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        public BooleanExpr(Expr left, BooleanOp op, Expr right) {
            super(left.getLoc());
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class AssignmentExpr extends Expr {
        public final Expr left;
        public final AssignmentOp op;
        public final Expr right;

        public AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
            super(left.getLoc());
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class PrefixExpr extends Expr {
        public final PrefixOp op;
        public final Expr expr;

        public PrefixExpr(Location loc, PrefixOp op, Expr expr) {
            super(loc);
            this.op = op;
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class PostfixExpr extends Expr {
        public final Expr expr;
        public final PostfixOp op;

        public PostfixExpr(Location loc, Expr expr, PostfixOp op) {
            super(loc);
            this.expr = expr;
            this.op = op;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TernaryExpr extends Expr {
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
            super(condition.getLoc());
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class CastExpr extends Expr {
        public final TypeRef type;
        public final Expr expr;

        public CastExpr(Location loc, TypeRef type, Expr expr) {
            super(loc);
            this.type = type;
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InstanceOf extends Expr {
        public final Expr expr;
        public final TypeRef type;

        public InstanceOf(Expr expr, TypeRef type) {
            super(expr.getLoc());
            this.expr = expr;
            this.type = type;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ClassRefExpr extends Expr {
        public final TypeRef type;

        public ClassRefExpr(Location loc, TypeRef type) {
            super(loc);
            this.type = type;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ThisVariableExpr extends Expr {

        public ThisVariableExpr(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SuperVariableExpr extends Expr {

        public SuperVariableExpr(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TriggerVariableExpr extends Expr {
        public final Identifier variable;

        public TriggerVariableExpr(Location loc, Identifier variable) {
            super(loc);
            this.variable = variable;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SoqlExpr extends Expr {
        public final String rawQuery;
        public final List<Expr> bindings;

        public SoqlExpr(Location loc, String rawQuery, List<Expr> bindings) {
            super(loc);
            this.rawQuery = rawQuery;
            this.bindings = bindings;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SoslExpr extends Expr {
        public final String rawQuery;
        public final List<Expr> bindings;

        public SoslExpr(Location loc, String rawQuery, List<Expr> bindings) {
            super(loc);
            this.rawQuery = rawQuery;
            this.bindings = bindings;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NestedExpr extends Expr {
        public final Expr expr;

        public NestedExpr(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(LiteralExpr x);
        public abstract void _case(VariableExpr x);
        public abstract void _case(MethodCallExpr x);
        public abstract void _case(ThisMethodCallExpr x);
        public abstract void _case(SuperMethodCallExpr x);
        public abstract void _case(NewExpr x);
        public abstract void _case(ArrayExpr x);
        public abstract void _case(BinaryExpr x);
        public abstract void _case(BooleanExpr x);
        public abstract void _case(AssignmentExpr x);
        public abstract void _case(PrefixExpr x);
        public abstract void _case(PostfixExpr x);
        public abstract void _case(TernaryExpr x);
        public abstract void _case(CastExpr x);
        public abstract void _case(InstanceOf x);
        public abstract void _case(ClassRefExpr x);
        public abstract void _case(ThisVariableExpr x);
        public abstract void _case(SuperVariableExpr x);
        public abstract void _case(TriggerVariableExpr x);
        public abstract void _case(SoqlExpr x);
        public abstract void _case(SoslExpr x);
        public abstract void _case(NestedExpr x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(LiteralExpr x) { _default(x); }
        @Override public void _case(VariableExpr x) { _default(x); }
        @Override public void _case(MethodCallExpr x) { _default(x); }
        @Override public void _case(ThisMethodCallExpr x) { _default(x); }
        @Override public void _case(SuperMethodCallExpr x) { _default(x); }
        @Override public void _case(NewExpr x) { _default(x); }
        @Override public void _case(ArrayExpr x) { _default(x); }
        @Override public void _case(BinaryExpr x) { _default(x); }
        @Override public void _case(BooleanExpr x) { _default(x); }
        @Override public void _case(AssignmentExpr x) { _default(x); }
        @Override public void _case(PrefixExpr x) { _default(x); }
        @Override public void _case(PostfixExpr x) { _default(x); }
        @Override public void _case(TernaryExpr x) { _default(x); }
        @Override public void _case(CastExpr x) { _default(x); }
        @Override public void _case(InstanceOf x) { _default(x); }
        @Override public void _case(ClassRefExpr x) { _default(x); }
        @Override public void _case(ThisVariableExpr x) { _default(x); }
        @Override public void _case(SuperVariableExpr x) { _default(x); }
        @Override public void _case(TriggerVariableExpr x) { _default(x); }
        @Override public void _case(SoqlExpr x) { _default(x); }
        @Override public void _case(SoslExpr x) { _default(x); }
        @Override public void _case(NestedExpr x) { _default(x); }

        protected abstract void _default(Expr x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(LiteralExpr x);
        public abstract R _case(VariableExpr x);
        public abstract R _case(MethodCallExpr x);
        public abstract R _case(ThisMethodCallExpr x);
        public abstract R _case(SuperMethodCallExpr x);
        public abstract R _case(NewExpr x);
        public abstract R _case(ArrayExpr x);
        public abstract R _case(BinaryExpr x);
        public abstract R _case(BooleanExpr x);
        public abstract R _case(AssignmentExpr x);
        public abstract R _case(PrefixExpr x);
        public abstract R _case(PostfixExpr x);
        public abstract R _case(TernaryExpr x);
        public abstract R _case(CastExpr x);
        public abstract R _case(InstanceOf x);
        public abstract R _case(ClassRefExpr x);
        public abstract R _case(ThisVariableExpr x);
        public abstract R _case(SuperVariableExpr x);
        public abstract R _case(TriggerVariableExpr x);
        public abstract R _case(SoqlExpr x);
        public abstract R _case(SoslExpr x);
        public abstract R _case(NestedExpr x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(LiteralExpr x) { return _default(x); }
        @Override public R _case(VariableExpr x) { return _default(x); }
        @Override public R _case(MethodCallExpr x) { return _default(x); }
        @Override public R _case(ThisMethodCallExpr x) { return _default(x); }
        @Override public R _case(SuperMethodCallExpr x) { return _default(x); }
        @Override public R _case(NewExpr x) { return _default(x); }
        @Override public R _case(ArrayExpr x) { return _default(x); }
        @Override public R _case(BinaryExpr x) { return _default(x); }
        @Override public R _case(BooleanExpr x) { return _default(x); }
        @Override public R _case(AssignmentExpr x) { return _default(x); }
        @Override public R _case(PrefixExpr x) { return _default(x); }
        @Override public R _case(PostfixExpr x) { return _default(x); }
        @Override public R _case(TernaryExpr x) { return _default(x); }
        @Override public R _case(CastExpr x) { return _default(x); }
        @Override public R _case(InstanceOf x) { return _default(x); }
        @Override public R _case(ClassRefExpr x) { return _default(x); }
        @Override public R _case(ThisVariableExpr x) { return _default(x); }
        @Override public R _case(SuperVariableExpr x) { return _default(x); }
        @Override public R _case(TriggerVariableExpr x) { return _default(x); }
        @Override public R _case(SoqlExpr x) { return _default(x); }
        @Override public R _case(SoslExpr x) { return _default(x); }
        @Override public R _case(NestedExpr x) { return _default(x); }

        protected abstract R _default(Expr x);
    }
}
