/*
 * Represents a built-in scalar type, made through the package-private builder and dispatched to
 * visitors through its own visit overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/** A built-in value type mapped to one JVM class. */
public class ScalarTypeInfo extends AbstractTypeInfo {
    private ScalarTypeInfo(Builder builder) {
        super(builder);
    }

    /**
     * Package-private, so scalar types are made only inside this package, as InternalTypeInfos
     * does.
     */
    static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    static class Builder extends AbstractTypeInfo.Builder<Builder, ScalarTypeInfo> {
        @Override
        public ScalarTypeInfo build() {
            return new ScalarTypeInfo(this);
        }
    }
}
