/*
 * Models expressions as AST nodes, with one final subclass per kind, each read through a
 * value-returning matcher. Every node carries a location. Some kinds receive it from the caller;
 * others take it from a child, usually the leftmost one, so the node reports that child's
 * position. Calls and variable references hold an optional receiver expression plus a list of
 * names. The two query kinds keep their text as a string, with their bound expressions listed
 * alongside.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** An expression. */
public abstract class Expr extends Node {
    /**
     * Package-private, so expression kinds can only be added inside this package.
     */
    Expr(Location loc) {
        super(loc);
    }

    /**
     * Each subclass calls the _case overload for its own type, so callers branch on the kind
     * without casts or instanceof chains; R is the matcher's result type.
     */
    public abstract <R> R match(MatchBlock<R> block);

    /**
     * Builds an assignment typed as the base Expr; its location is the left operand's, so for x +=
     * 1 it is where x starts.
     */
    public static Expr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    /**
     * The value is held as a plain Object and paired with type, which says how to read it.
     */
    public static final class LiteralExpr extends Expr {
        public final LiteralType type;
        public final Object literal;

        public LiteralExpr(Location loc, LiteralType type, Object literal) {
            super(loc);
            this.type = type;
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Refers to a variable through a list of names, optionally preceded by a receiver expression.
     */
    public static final class VariableExpr extends Expr {
        public final Optional<Expr> dottedExpr;
        public final List<Identifier> names;

        public VariableExpr(Optional<Expr> dottedExpr, List<Identifier> names) {
            // Uses the first name's location when names is non-empty, even if dottedExpr is
            // present. With no names it falls back to dottedExpr, and if that is empty too,
            // Optional.get throws NoSuchElementException.
            super(names.isEmpty() ? dottedExpr.get().getLoc() : names.get(0).getLoc());
            this.dottedExpr = dottedExpr;
            this.names = names;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class MethodCallExpr extends Expr {
        public final Optional<Expr> dottedExpr;
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public MethodCallExpr(Optional<Expr> dottedExpr, List<Identifier> names, List<Expr> inputParameters) {
            // Same location rule as VariableExpr: the first name, else the receiver, else a
            // NoSuchElementException.
            super(names.isEmpty() ? dottedExpr.get().getLoc() : names.get(0).getLoc());
            this.dottedExpr = dottedExpr;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Calls through this or super hold only their arguments and no name list, so the location is
     * passed in.
     */
    public static final class ThisMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SuperMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NewExpr extends Expr {
        public final NewObject creator;

        /**
         * Wraps the NewObject that describes what is created; the location is given by the caller.
         */
        public NewExpr(Location loc, NewObject creator) {
            super(loc);
            this.creator = creator;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ArrayExpr extends Expr {
        public final Expr expr;
        public final Expr index;

        /**
         * An index access takes its location from the indexed expression, so in a[i] it points at
         * a.
         */
        public ArrayExpr(Expr expr, Expr index) {
            super(expr.getLoc());
            this.expr = expr;
            this.index = index;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class BinaryExpr extends Expr {
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        /**
         * Binary nodes take the left operand's location: for x * y the node reports where x is.
         */
        public BinaryExpr(Expr left, BinaryOp op, Expr right) {
            super(left.getLoc());
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class BooleanExpr extends Expr {
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        /**
         * Used for && and ||, whose constants share names with the bitwise ones in BinaryOp; the
         * location is again the left operand's.
         */
        public BooleanExpr(Expr left, BooleanOp op, Expr right) {
            super(left.getLoc());
            this.left = left;
            this.op = op;
            this.right = right;
        }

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

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class PrefixExpr extends Expr {
        public final PrefixOp op;
        public final Expr expr;

        /**
         * Prefix and postfix nodes get their location from the caller rather than from their
         * operand.
         */
        public PrefixExpr(Location loc, PrefixOp op, Expr expr) {
            super(loc);
            this.op = op;
            this.expr = expr;
        }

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

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TernaryExpr extends Expr {
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
            // Takes the condition's location, so in c ? a : b the node points at c.
            super(condition.getLoc());
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class CastExpr extends Expr {
        public final TypeRef type;
        public final Expr expr;

        /**
         * A cast's location is given by the caller; the target type and the operand are kept
         * separately.
         */
        public CastExpr(Location loc, TypeRef type, Expr expr) {
            super(loc);
            this.type = type;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InstanceOf extends Expr {
        public final Expr expr;
        public final TypeRef type;

        /**
         * Takes the tested expression's location, so in x instanceof T it points at x.
         */
        public InstanceOf(Expr expr, TypeRef type) {
            super(expr.getLoc());
            this.expr = expr;
            this.type = type;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ClassRefExpr extends Expr {
        public final TypeRef type;

        /**
         * Refers to a type as an expression; only the type reference and the location are held.
         */
        public ClassRefExpr(Location loc, TypeRef type) {
            super(loc);
            this.type = type;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ThisVariableExpr extends Expr {
        /**
         * this and super used as values carry nothing but their location.
         */
        public ThisVariableExpr(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SuperVariableExpr extends Expr {
        public SuperVariableExpr(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TriggerVariableExpr extends Expr {
        public final Identifier variable;

        /**
         * Holds a trigger variable's name as written, with a node location given separately from
         * the identifier's own.
         */
        public TriggerVariableExpr(Location loc, Identifier variable) {
            super(loc);
            this.variable = variable;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SoqlExpr extends Expr {
        public final String rawQuery;
        public final List<Expr> bindings;

        /**
         * Keeps the query as one string, with the expressions bound into it listed alongside, so
         * the query text itself has no nodes in the tree.
         */
        public SoqlExpr(Location loc, String rawQuery, List<Expr> bindings) {
            super(loc);
            this.rawQuery = rawQuery;
            this.bindings = bindings;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SoslExpr extends Expr {
        public final String rawQuery;
        public final List<Expr> bindings;

        /**
         * Same shape as SoqlExpr, for the other query kind.
         */
        public SoslExpr(Location loc, String rawQuery, List<Expr> bindings) {
            super(loc);
            this.rawQuery = rawQuery;
            this.bindings = bindings;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class NestedExpr extends Expr {
        public final Expr expr;

        /**
         * Wraps a single inner expression; its location is given by the caller, not taken from the
         * inner one.
         */
        public NestedExpr(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Every implementer must handle all 22 kinds; adding a subclass means adding a case here.
     */
    public interface MatchBlock<R> {
        R _case(LiteralExpr x);
        R _case(VariableExpr x);
        R _case(MethodCallExpr x);
        R _case(ThisMethodCallExpr x);
        R _case(SuperMethodCallExpr x);
        R _case(NewExpr x);
        R _case(ArrayExpr x);
        R _case(BinaryExpr x);
        R _case(BooleanExpr x);
        R _case(AssignmentExpr x);
        R _case(PrefixExpr x);
        R _case(PostfixExpr x);
        R _case(TernaryExpr x);
        R _case(CastExpr x);
        R _case(InstanceOf x);
        R _case(ClassRefExpr x);
        R _case(ThisVariableExpr x);
        R _case(SuperVariableExpr x);
        R _case(TriggerVariableExpr x);
        R _case(SoqlExpr x);
        R _case(SoslExpr x);
        R _case(NestedExpr x);
    }

    /**
     * Routes every kind to _default, so a matcher can override only the cases it treats specially,
     * such as MethodCallExpr alone, and give one common answer for the rest.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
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

        /**
         * Receives each expression whose _case was not overridden, typed only as Expr.
         */
        protected abstract R _default(Expr x);
    }
}
