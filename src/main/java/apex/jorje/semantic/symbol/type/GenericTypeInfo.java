package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/** A List, Set or Map type; its bytecode name carries the type arguments. */
public class GenericTypeInfo extends AbstractTypeInfo {
    /**
     * The builder is package-private, so only code in this package, such as
     * GenericTypeInfoFactory, makes these.
     */
    private GenericTypeInfo(Builder builder) {
        super(builder);
    }

    static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {
        @Override
        public GenericTypeInfo build() {
            return new GenericTypeInfo(this);
        }
    }
}
