package apex.jorje.semantic.symbol.member.variable;

/**
 * A field of the running trigger's context instance, such as Trigger.new.
 */
public class TriggerFieldInfo extends AbstractVariable implements FieldInfo {
    private TriggerFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Type getMemberType() {
        return Type.FIELD;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractVariable.Builder<Builder, TriggerFieldInfo> {
        private Builder() {
        }

        @Override
        public TriggerFieldInfo build() {
            return new TriggerFieldInfo(this);
        }
    }
}
