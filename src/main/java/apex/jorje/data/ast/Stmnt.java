package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/** A statement. */
public abstract class Stmnt implements Locatable {
    public final Location loc;

    Stmnt(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static Stmnt _BlockStmnt(Location loc, List<Stmnt> stmnts) {
        return new BlockStmnt(loc, stmnts);
    }

    public static Stmnt _ExpressionStmnt(Location loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    public static Stmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    public static Stmnt _IfElseStmnt(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
        return new IfElseStmnt(loc, ifBlocks, elseBlock);
    }

    public static Stmnt _ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
        return new ForLoop(loc, forControl, stmnt);
    }

    public static Stmnt _SwitchStmnt(Location loc, Expr expr, List<WhenBlock> whenBlocks) {
        return new SwitchStmnt(loc, expr, whenBlocks);
    }

    public static Stmnt _TryCatchFinallyBlock(Location loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
        return new TryCatchFinallyBlock(loc, tryBlock, catchBlocks, finallyBlock);
    }

    public static Stmnt _ReturnStmnt(Location loc, Optional<Expr> expr) {
        return new ReturnStmnt(loc, expr);
    }

    public static Stmnt _BreakStmnt(Location loc) {
        return new BreakStmnt(loc);
    }

    public static Stmnt _ContinueStmnt(Location loc) {
        return new ContinueStmnt(loc);
    }

    public static final class BlockStmnt extends Stmnt {
        public final List<Stmnt> stmnts;

        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            super(loc);
            this.stmnts = stmnts;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Expr expr;

        public ExpressionStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(VariableDecls variableDecls) {
            super(variableDecls.getLoc());
            this.variableDecls = variableDecls;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class IfElseStmnt extends Stmnt {
        public final List<IfBlock> ifBlocks;
        public final Optional<ElseBlock> elseBlock;

        public IfElseStmnt(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            super(loc);
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ForLoop extends Stmnt {
        public final ForControl forControl;
        public final Optional<Stmnt> stmnt;

        public ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
            super(loc);
            this.forControl = forControl;
            this.stmnt = stmnt;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class SwitchStmnt extends Stmnt {
        public final Expr expr;
        public final List<WhenBlock> whenBlocks;

        public SwitchStmnt(Location loc, Expr expr, List<WhenBlock> whenBlocks) {
            super(loc);
            this.expr = expr;
            this.whenBlocks = whenBlocks;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TryCatchFinallyBlock extends Stmnt {
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        public final Optional<FinallyBlock> finallyBlock;

        public TryCatchFinallyBlock(Location loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
            super(loc);
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ReturnStmnt extends Stmnt {
        public final Optional<Expr> expr;

        public ReturnStmnt(Location loc, Optional<Expr> expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class BreakStmnt extends Stmnt {

        public BreakStmnt(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ContinueStmnt extends Stmnt {

        public ContinueStmnt(Location loc) {
            super(loc);
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(BlockStmnt x);
        public abstract void _case(ExpressionStmnt x);
        public abstract void _case(VariableDeclStmnt x);
        public abstract void _case(IfElseStmnt x);
        public abstract void _case(ForLoop x);
        public abstract void _case(SwitchStmnt x);
        public abstract void _case(TryCatchFinallyBlock x);
        public abstract void _case(ReturnStmnt x);
        public abstract void _case(BreakStmnt x);
        public abstract void _case(ContinueStmnt x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(BlockStmnt x) { _default(x); }
        @Override public void _case(ExpressionStmnt x) { _default(x); }
        @Override public void _case(VariableDeclStmnt x) { _default(x); }
        @Override public void _case(IfElseStmnt x) { _default(x); }
        @Override public void _case(ForLoop x) { _default(x); }
        @Override public void _case(SwitchStmnt x) { _default(x); }
        @Override public void _case(TryCatchFinallyBlock x) { _default(x); }
        @Override public void _case(ReturnStmnt x) { _default(x); }
        @Override public void _case(BreakStmnt x) { _default(x); }
        @Override public void _case(ContinueStmnt x) { _default(x); }

        protected abstract void _default(Stmnt x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(BlockStmnt x);
        public abstract R _case(ExpressionStmnt x);
        public abstract R _case(VariableDeclStmnt x);
        public abstract R _case(IfElseStmnt x);
        public abstract R _case(ForLoop x);
        public abstract R _case(SwitchStmnt x);
        public abstract R _case(TryCatchFinallyBlock x);
        public abstract R _case(ReturnStmnt x);
        public abstract R _case(BreakStmnt x);
        public abstract R _case(ContinueStmnt x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(BlockStmnt x) { return _default(x); }
        @Override public R _case(ExpressionStmnt x) { return _default(x); }
        @Override public R _case(VariableDeclStmnt x) { return _default(x); }
        @Override public R _case(IfElseStmnt x) { return _default(x); }
        @Override public R _case(ForLoop x) { return _default(x); }
        @Override public R _case(SwitchStmnt x) { return _default(x); }
        @Override public R _case(TryCatchFinallyBlock x) { return _default(x); }
        @Override public R _case(ReturnStmnt x) { return _default(x); }
        @Override public R _case(BreakStmnt x) { return _default(x); }
        @Override public R _case(ContinueStmnt x) { return _default(x); }

        protected abstract R _default(Stmnt x);
    }
}
