/*
 * Emits bytecode that stores the value on the stack into a variable, choosing the sequence by
 * variable kind. Locals use ASTORE and fields use PUTSTATIC or PUTFIELD. Properties and trigger
 * properties call their setter, SObject fields call the put-value method, and dynamic fields defer
 * to their store emitter. Instance stores first put the receiver beneath the value with a SWAP.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.bcl.TriggerEmitMethods;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import org.objectweb.asm.Opcodes;

/** Emits a variable store; the value is on the stack, the receiver (if any) above it. */
public class VariableEmitStoreVisitor implements VariableVisitor<Void, VariableVisitor.Context> {
    private final Emitter emitter;

    public VariableEmitStoreVisitor(VariableExpression expression, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // ASTORE serves every local, with the slot taken from LocalInfo.getPosition.
        emitter.emitVar(context.loc, Opcodes.ASTORE, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        storeField(info, context);
        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        // When the emitter reports this very property as the raw one, the setter is skipped and
        // the backing field is written directly.
        if (info == emitter.emitRawProperty()) {
            storeField(info.getUnderlyingField(), context);
            return null;
        }
        // A static setter takes only the value; an instance setter needs its receiver below the
        // value.
        if (!info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            loadThisAndSwap(context);
        }
        emitter.emit(context.loc, info.getProperty().getSetter().getAsmMethod());
        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        loadTriggerAndSwap(context);
        emitter.emitField(context.loc, Opcodes.PUTFIELD, info);
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        loadTriggerAndSwap(context);
        emitter.emit(context.loc, info.getProperty().getSetter().getAsmMethod());
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // Swaps the value and the receiver, then pushes the field's bytecode name as the key for
        // the put-value call.
        emitter.emit(context.loc, Opcodes.SWAP);
        emitter.push(context.loc, info.getBytecodeName());
        emitter.emit(context.loc, SObjectEmitMethods.PUT_VALUE);
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // A field with no store emitter emits nothing.
        if (info.getStoreEmitter() != null) {
            info.getStoreEmitter().emit(emitter, info, context);
        }
        return null;
    }

    private void storeField(FieldInfo field, Context context) {
        if (field.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitField(context.loc, Opcodes.PUTSTATIC, field);
        } else {
            loadThisAndSwap(context);
            emitter.emitField(context.loc, Opcodes.PUTFIELD, field);
        }
    }

    /** Puts the receiver (this, or the chain's) below the value. */
    private void loadThisAndSwap(Context context) {
        // An unqualified store loads this from slot 0. A qualified store already has its receiver
        // above the value, so only the SWAP is needed. Either way the stack ends as receiver, then
        // value.
        if (context.previous == IdentifierContext.NONE) {
            emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
        }
        emitter.emit(context.loc, Opcodes.SWAP);
    }

    private void loadTriggerAndSwap(Context context) {
        // Fetches the trigger context instance and swaps it under the value, giving the same stack
        // shape as loadThisAndSwap.
        emitter.emit(context.loc, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
        emitter.emit(context.loc, Opcodes.SWAP);
    }
}
