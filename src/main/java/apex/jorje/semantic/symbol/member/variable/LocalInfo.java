/*
 * Represents a method local or parameter. The parameter flag changes only the member type it
 * reports. Its slot number is not stored here but asked of the emitter each time.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;

/** A local variable or (with setParameter(true)) a parameter. */
public class LocalInfo extends AbstractVariable {
    private final boolean parameter;

    private LocalInfo(Builder builder) {
        super(builder);
        parameter = builder.parameter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getPosition(Emitter emitter) {
        // The emitter supplies the slot, and the store visitor passes it to ASTORE.
        return emitter.getLocalPosition(this);
    }

    @Override
    public Type getMemberType() {
        return parameter ? Type.PARAMETER : Type.LOCAL;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractVariable.Builder<Builder, LocalInfo> {
        /**
         * Defaults to false, so a builder without setParameter makes a local.
         */
        private boolean parameter;

        private Builder() {
        }

        public Builder setParameter(boolean parameter) {
            this.parameter = parameter;
            return this;
        }

        @Override
        public LocalInfo build() {
            return new LocalInfo(this);
        }
    }
}
