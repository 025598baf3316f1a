package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A List, Set or Map type, raw or with type arguments. Its bytecode name carries the arguments
 * ({@code com/salesforce/api/interop/List<java/lang/String>}); TypeEraser gives the class name.
 */
public class GenericTypeInfo extends AbstractTypeInfo {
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
