/*
 * Models statements as subclasses of one abstract node, one per statement form from blocks and
 * expressions to loops, switches, try/catch/finally and jumps. Nested statements, conditions and
 * clauses hang off public final fields, forming a tree of Node values. Code that walks the tree
 * implements MatchBlock and calls match, which routes each node to the _case overload for its
 * runtime class. Two static factories build expression and variable-declaration statements while
 * returning the base type.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** A statement. */
public abstract class Stmnt extends Node {
    Stmnt(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> block);

    /**
     * Factory typed as Stmnt, so callers get the base type without naming ExpressionStmnt; it only
     * forwards to the constructor.
     */
    public static Stmnt _ExpressionStmnt(Location loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    /**
     * Like the factory above, but with no location argument, because the node derives its location
     * from variableDecls.
     */
    public static Stmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    public static final class BlockStmnt extends Stmnt {
        /**
         * Child statements in list order.
         */
        public final List<Stmnt> stmnts;

        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            super(loc);
            this.stmnts = stmnts;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Expr expr;

        public ExpressionStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(VariableDecls variableDecls) {
            // Located where the declarations' type starts, through VariableDecls.getLoc.
            super(variableDecls.getLoc());
            this.variableDecls = variableDecls;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class IfElseStmnt extends Stmnt {
        /**
         * The if and else-if branches as IfBlock nodes; a final else, if written, sits in
         * elseBlock.
         */
        public final List<IfBlock> ifBlocks;
        public final Optional<ElseBlock> elseBlock;

        public IfElseStmnt(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            super(loc);
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ForLoop extends Stmnt {
        /**
         * Either a classic or an enhanced header. ForControl has no match method, so the two are
         * told apart by checking the subclass.
         */
        public final ForControl forControl;
        /**
         * The loop body, which may be absent.
         */
        public final Optional<Stmnt> stmnt;

        public ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
            super(loc);
            this.forControl = forControl;
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SwitchStmnt extends Stmnt {
        public final Expr expr;
        /**
         * WhenBlock has no match method either, so its ValueWhen, TypeWhen and ElseWhen variants
         * are distinguished by class.
         */
        public final List<WhenBlock> whenBlocks;

        public SwitchStmnt(Location loc, Expr expr, List<WhenBlock> whenBlocks) {
            super(loc);
            this.expr = expr;
            this.whenBlocks = whenBlocks;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TryCatchFinallyBlock extends Stmnt {
        /**
         * The try body as one Stmnt, followed by the catch clauses in a list and an optional
         * finally clause.
         */
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        public final Optional<FinallyBlock> finallyBlock;

        public TryCatchFinallyBlock(Location loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
            super(loc);
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ReturnStmnt extends Stmnt {
        /**
         * Empty for a return with no value.
         */
        public final Optional<Expr> expr;

        public ReturnStmnt(Location loc, Optional<Expr> expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Break and continue carry nothing but their location.
     */
    public static final class BreakStmnt extends Stmnt {
        public BreakStmnt(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ContinueStmnt extends Stmnt {
        public ContinueStmnt(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Ten cases, one per subclass above, so an implementation must handle every statement form.
     */
    public interface MatchBlock<R> {
        R _case(BlockStmnt x);
        R _case(ExpressionStmnt x);
        R _case(VariableDeclStmnt x);
        R _case(IfElseStmnt x);
        R _case(ForLoop x);
        R _case(SwitchStmnt x);
        R _case(TryCatchFinallyBlock x);
        R _case(ReturnStmnt x);
        R _case(BreakStmnt x);
        R _case(ContinueStmnt x);
    }
}
