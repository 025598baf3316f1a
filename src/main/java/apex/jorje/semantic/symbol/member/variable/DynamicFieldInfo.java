/*
 * Describes a field whose bytecode is not a plain field access. The load and store emitters it
 * carries are callbacks that write their own instructions when a visitor reaches the field.
 * Emitters that are never set stay null, and the store visitor skips a null one.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;

/** A field with its own load/store code, such as an SObject's RowCause. */
public class DynamicFieldInfo extends AbstractVariable implements FieldInfo {
    private final VariableEmitter loadEmitter;
    private final VariableEmitter storeEmitter;

    private DynamicFieldInfo(Builder builder) {
        super(builder);
        loadEmitter = builder.loadEmitter;
        storeEmitter = builder.storeEmitter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VariableEmitter getLoadEmitter() {
        return loadEmitter;
    }

    public VariableEmitter getStoreEmitter() {
        return storeEmitter;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public interface VariableEmitter {
        /**
         * NOOP emits nothing, for a side that needs no instructions.
         */
        VariableEmitter NOOP = (emitter, field, context) -> {};

        /**
         * The callback receives the emitter, the field itself and the visitor context, so one
         * implementation can serve several fields.
         */
        void emit(Emitter emitter, DynamicFieldInfo field, VariableVisitor.Context context);
    }

    public static class Builder extends AbstractVariable.Builder<Builder, DynamicFieldInfo> {
        private VariableEmitter loadEmitter;
        private VariableEmitter storeEmitter;

        private Builder() {
        }

        public Builder setLoadEmitter(VariableEmitter loadEmitter) {
            this.loadEmitter = loadEmitter;
            return this;
        }

        public Builder setStoreEmitter(VariableEmitter storeEmitter) {
            this.storeEmitter = storeEmitter;
            return this;
        }

        @Override
        public DynamicFieldInfo build() {
            return new DynamicFieldInfo(this);
        }
    }
}
