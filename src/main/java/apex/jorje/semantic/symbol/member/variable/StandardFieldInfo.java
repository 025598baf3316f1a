/*
 * A plain field kind that adds nothing to the shared variable state. Its one behavior is accept,
 * which routes visitors to their StandardFieldInfo overload, so the store visitor writes it with
 * PUTSTATIC or PUTFIELD.
 */
package apex.jorje.semantic.symbol.member.variable;

/** A field declared in Apex source (or generated, like an enum constant). */
public class StandardFieldInfo extends AbstractVariable implements FieldInfo {
    private StandardFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractVariable.Builder<Builder, StandardFieldInfo> {
        private Builder() {
        }

        @Override
        public StandardFieldInfo build() {
            return new StandardFieldInfo(this);
        }
    }
}
