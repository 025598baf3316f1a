/*
 * Compiles switch on by storing the switch value once in a hidden local and then testing each when
 * block against it in order. validate accepts only Integer, Long, String, SObject, Object or enum
 * values. It then validates every block, requires any else block to be last, and reports values
 * repeated across the value blocks. emit runs the first matching block and jumps to a shared end
 * unless that block ends in return, break or continue.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.WhenBlock.ElseWhen;
import apex.jorje.data.ast.WhenBlock.TypeWhen;
import apex.jorje.data.ast.WhenBlock.ValueWhen;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** {@code switch on}; the first matching block runs, with no fall-through. */
public class SwitchStatement extends Statement {
    private final Expression expression;
    private final List<WhenBlock> whenBlocks;
    private final LocalInfo value;

    public SwitchStatement(AstNode parent, Stmnt.SwitchStmnt stmnt) {
        super(parent, stmnt.loc);
        expression = AstNodes.get().create(this, stmnt.expr);
        // Blocks that are neither value nor type blocks are cast to ElseWhen and become plain
        // WhenBlocks that hold the else statement.
        whenBlocks = createAll(stmnt.whenBlocks, block -> block instanceof ValueWhen valueWhen
                ? new ValueWhenBlock(this, valueWhen)
                : block instanceof TypeWhen typeWhen ? new TypeWhenBlock(this, typeWhen)
                : new WhenBlock(this, block.loc, ((ElseWhen) block).stmnt));
        value = hiddenLocal("$switch");
    }

    public TypeInfo getExpressionType() {
        return expression.getType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            whenBlocks.forEach(block -> block.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // An invalid switch expression stops validation before the when blocks are checked,
        // avoiding errors that depend on its type.
        if (scope.getErrors().isInvalid(expression)) {
            return;
        }
        TypeInfo type = expression.getType();
        BasicType basicType = type.getBasicType();
        if (basicType != BasicType.INTEGER && basicType != BasicType.LONG && basicType != BasicType.STRING
                && basicType != BasicType.SOBJECT && basicType != BasicType.OBJECT && type.getUnitType() != UnitType.ENUM) {
            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("invalid.switch.type", type));
            return;
        }
        // One set spans all value blocks, so when 1 in one block and when 1 in a later block is a
        // duplicate; cases already invalid are never added.
        Set<Object> values = new HashSet<>();
        for (WhenBlock block : whenBlocks) {
            block.validate(symbols, scope);
            // Comparing by identity with the last element marks every else block that is not the
            // final one.
            if (block.isElse() && block != whenBlocks.get(whenBlocks.size() - 1)) {
                scope.getErrors().markInvalid(block, I18nSupport.getLabel("when.else.not.last"));
            } else if (block instanceof ValueWhenBlock valueBlock) {
                for (WhenCase whenCase : valueBlock.cases) {
                    if (!scope.getErrors().isInvalid(whenCase) && !values.add(whenCase.getValue())) {
                        scope.getErrors().markInvalid(whenCase, I18nSupport.getLabel("duplicate.when.value", whenCase.getValue()));
                    }
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The value is evaluated once and reloaded from this slot by each block's test.
        int slot = value.getPosition(emitter);
        expression.emit(emitter);
        emitter.emitVar(loc, Opcodes.ASTORE, slot);
        Label end = new Label();
        for (WhenBlock block : whenBlocks) {
            Label next = new Label();
            block.emitTest(emitter, slot, next);
            block.emit(emitter);
            if (block.completesNormally()) {
                emitter.emitJump(loc, Opcodes.GOTO, end);
            }
            // An else block places no next label, since it is the final fallback and no test
            // follows it.
            if (!block.isElse()) {
                emitter.emit(next);
            }
        }
        if (completesNormally()) {
            emitter.emit(end);
        }
    }

    @Override
    public boolean completesNormally() {
        // Without an else, a value that matches no block falls past all tests, so the switch
        // completes normally; with an else, it does only if some block completes normally.
        return whenBlocks.stream().noneMatch(WhenBlock::isElse) || whenBlocks.stream().anyMatch(Statement::completesNormally);
    }
}
