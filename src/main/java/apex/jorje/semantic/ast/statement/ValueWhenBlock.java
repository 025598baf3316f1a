/*
 * A branch that matches listed values. validate checks each case and marks it invalid unless its
 * type is equivalent to the switch expression's type or is the null type; cases already invalid
 * are not reported twice. emitTest compares the switch value with each case in turn and falls
 * through on the first equal one.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** {@code when v1, v2 { ... }}, compared with Objects.equals (so {@code when null} works). */
class ValueWhenBlock extends WhenBlock {
    /**
     * Objects.equals is true for two nulls and otherwise calls equals on its first argument, here
     * the switch value, so a null value matches only a null case.
     */
    private static final AsmMethod EQUALS = new AsmMethod(Opcodes.INVOKESTATIC, "java/util/Objects", "equals",
            "(Ljava/lang/Object;Ljava/lang/Object;)Z");

    final List<WhenCase> cases;

    ValueWhenBlock(SwitchStatement parent, apex.jorje.data.ast.WhenBlock.ValueWhen block) {
        super(parent, block.loc, block.stmnt);
        cases = block.whenCases.stream()
                .map(whenCase -> WhenCases.create(parent, whenCase))
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        cases.forEach(whenCase -> whenCase.traverse(visitor, scope));
        statement.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The constructor accepts only a SwitchStatement parent, so this cast holds.
        TypeInfo switchType = ((SwitchStatement) parent).getExpressionType();
        for (WhenCase whenCase : cases) {
            whenCase.validate(symbols, scope);
            if (!scope.getErrors().isInvalid(whenCase) && whenCase.getType().getBasicType() != BasicType.NULL
                    && !TypeInfoEquivalence.isEquivalent(whenCase.getType(), switchType)) {
                scope.getErrors().markInvalid(whenCase,
                        I18nSupport.getLabel("invalid.when.type", whenCase.getType(), switchType));
            }
        }
        statement.validate(symbols, scope);
    }

    @Override
    void emitTest(Emitter emitter, int valueSlot, Label noMatch) {
        // Example with two cases: load value, push case 1, equals, IFNE match; the same for case
        // 2; GOTO noMatch; then the match label, so a hit falls through past the test. With no
        // cases, the GOTO always leaves.
        Label match = new Label();
        for (WhenCase whenCase : cases) {
            emitter.emitVar(loc, Opcodes.ALOAD, valueSlot);
            whenCase.emit(emitter);
            emitter.emit(loc, EQUALS);
            emitter.emitJump(loc, Opcodes.IFNE, match);
        }
        emitter.emitJump(loc, Opcodes.GOTO, noMatch);
        emitter.emit(match);
    }
}
