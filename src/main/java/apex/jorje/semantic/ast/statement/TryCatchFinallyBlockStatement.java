/*
 * Compiles an Apex try/catch/finally into JVM bytecode. emit lays out the try block with one
 * exception-table entry per catch, then each catch body, then, only when a finally clause exists,
 * a catch-all handler that runs finally and rethrows. Finally is also inlined after each block
 * that falls off its end and, through emitFinallyLeaving, before jumps out of the try or a catch.
 * Those jumps record label pairs in gaps, and protect cuts those pairs out of each protected
 * range.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** try/catch/finally; the finally block is copied onto every exit, plus a rethrowing catch-all. */
public class TryCatchFinallyBlockStatement extends Statement {
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    /**
     * Without a finally clause this is an empty block, so the emit and completion code use it
     * without checks; hasFinally records whether the clause exists.
     */
    private final Statement finallyBlock;
    private final boolean hasFinally;
    /**
     * Holds the caught throwable while the catch-all's finally copy runs, then is reloaded for the
     * rethrow.
     */
    private final LocalInfo thrown;
    /** Label pairs around jumps out of the try/catch blocks (excluded from protection). */
    private final List<Label> gaps = new ArrayList<>();

    public TryCatchFinallyBlockStatement(AstNode parent, Stmnt.TryCatchFinallyBlock stmnt) {
        super(parent, stmnt.loc);
        tryBlock = AstNodes.get().create(this, stmnt.tryBlock);
        catchBlocks = createAll(stmnt.catchBlocks, block -> new CatchBlockStatement(this, block));
        hasFinally = stmnt.finallyBlock.isPresent();
        finallyBlock = stmnt.finallyBlock
                .map(block -> AstNodes.get().create(this, block.stmnt))
                .orElseGet(() -> new BlockStatement(this, new Stmnt.BlockStmnt(loc, ImmutableList.of())));
        thrown = hiddenLocal("$thrown");
    }

    public List<CatchBlockStatement> getCatchBlocks() {
        return catchBlocks;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);
            catchBlocks.forEach(block -> block.traverse(visitor, scope));
            finallyBlock.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        tryBlock.validate(symbols, scope);
        catchBlocks.forEach(block -> block.validate(symbols, scope));
        finallyBlock.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        Label start = new Label();
        Label end = new Label();
        Label after = new Label();
        Label any = new Label();
        // gaps is instance state, so clearing it keeps pairs from an earlier emit of this node out
        // of the new ranges.
        gaps.clear();
        emitter.emit(start);
        // A try block without code would make an empty range, which the JVM rejects.
        emitter.emit(loc, Opcodes.NOP);
        tryBlock.emit(emitter);
        emitter.emit(end);
        int tryGaps = gaps.size();
        List<Label> handlers = new ArrayList<>();
        for (CatchBlockStatement block : catchBlocks) {
            Label handler = new Label();
            protect(emitter, start, end, 0, tryGaps, handler, TypeEraser.eraseBytecodeName(block.getVariable().getType()));
            handlers.add(handler);
        }
        // The catch-all handler comes after the catch handlers in the exception table.
        protect(emitter, start, end, 0, tryGaps, any, null);
        emitNormalExit(emitter, tryBlock, after);
        for (int i = 0; i < catchBlocks.size(); i++) {
            Label handlerEnd = new Label();
            int from = gaps.size();
            emitter.emit(handlers.get(i));
            catchBlocks.get(i).emit(emitter);
            emitter.emit(handlerEnd);
            // A throw inside a catch body reaches the catch-all, so finally still runs before the
            // rethrow.
            protect(emitter, handlers.get(i), handlerEnd, from, gaps.size(), any, null);
            emitNormalExit(emitter, catchBlocks.get(i), after);
        }
        if (hasFinally) {
            emitter.emit(any);
            emitter.emitVar(loc, Opcodes.ASTORE, thrown.getPosition(emitter));
            finallyBlock.emit(emitter);
            emitter.emitVar(loc, Opcodes.ALOAD, thrown.getPosition(emitter));
            emitter.emit(loc, Opcodes.ATHROW);
        }
        // after is a jump target exactly when the try or a catch falls off its end and finally
        // does too. That is the same test completesNormally makes, so the label is placed only
        // where a GOTO reaches it.
        if (completesNormally()) {
            emitter.emit(after);
        }
    }

    /** Protects [start, end) minus gaps from..to; type null means any. */
    private void protect(Emitter emitter, Label start, Label end, int from, int to, Label handler, String type) {
        // The catch-all exists only to run finally, so it is skipped when there is none; typed
        // catches are always registered.
        if (type == null && !hasFinally) {
            return;
        }
        Label rangeStart = start;
        // Each pair splits the range. Example: gaps [g0, r0, g1, r1] with from 0 and to 4 gives
        // the entries [start, g0), [r0, g1) and [r1, end). An exception raised in an inlined
        // finally copy is therefore not caught by this statement.
        for (int i = from; i < to; i += 2) {
            emitter.getMethodVisitor().visitTryCatchBlock(rangeStart, gaps.get(i), handler, type);
            rangeStart = gaps.get(i + 1);
        }
        emitter.getMethodVisitor().visitTryCatchBlock(rangeStart, end, handler, type);
    }

    /**
     * A try ending in return gets nothing here. One that falls through gets a finally copy, plus a
     * GOTO to after only if that copy can complete normally.
     */
    private void emitNormalExit(Emitter emitter, Statement block, Label after) {
        if (block.completesNormally()) {
            finallyBlock.emit(emitter);
            if (finallyBlock.completesNormally()) {
                emitter.emitJump(loc, Opcodes.GOTO, after);
            }
        }
    }

    /** The finally block before a jump out of child, in a gap ending at resume. */
    void emitFinallyLeaving(Emitter emitter, AstNode child, Label resume) {
        // A jump out of the finally block gets no copy and no gap, because the finally body lies
        // in no range of this statement.
        if (child != finallyBlock) {
            Label gap = new Label();
            emitter.emit(gap);
            gaps.add(gap);
            gaps.add(resume);
            if (hasFinally) {
                finallyBlock.emit(emitter);
            }
        }
    }

    @Override
    public boolean completesNormally() {
        // Example: a try ending in return plus one catch that falls through gives true, unless the
        // finally cannot complete normally.
        return (tryBlock.completesNormally() || catchBlocks.stream().anyMatch(Statement::completesNormally))
                && finallyBlock.completesNormally();
    }
}
