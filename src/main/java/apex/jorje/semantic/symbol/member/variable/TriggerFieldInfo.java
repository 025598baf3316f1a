package apex.jorje.semantic.symbol.member.variable;

/** A field of the running trigger's context instance, such as Trigger.new. */
public class TriggerFieldInfo extends AbstractVariable implements FieldInfo {
    /**
     * There is no builder of its own. Stores take the trigger instance as receiver, and the store
     * validator rejects every write.
     */
    protected TriggerFieldInfo(AbstractVariable.Builder<?, ?> builder) {
        super(builder);
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }
}
