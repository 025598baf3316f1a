package apex.jorje.semantic.symbol.member.variable;

/**
 * A property of the running trigger's context instance, such as Trigger.isInsert.
 */
public class TriggerPropertyInfo extends StandardPropertyInfo {
    private TriggerPropertyInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends StandardPropertyInfo.Builder {
        private Builder() {
        }

        @Override
        public TriggerPropertyInfo build() {
            return new TriggerPropertyInfo(this);
        }
    }
}
