package apex.jorje.semantic.symbol.member.variable;

/** A property of the running trigger's context instance, such as Trigger.isInsert. */
public class TriggerPropertyInfo extends StandardPropertyInfo {
    /**
     * Keeps the generated accessors, but the store validator rejects every write. Stores call the
     * setter on the trigger instance.
     */
    protected TriggerPropertyInfo(AbstractVariable.Builder<?, ?> builder) {
        super(builder);
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }
}
