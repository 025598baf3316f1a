/*
 * Describes a field of an SObject, adding a category and a column flag to the shared variable
 * state. The store visitor writes it through the SObject put-value call, keyed by the field's
 * bytecode name, rather than with a field instruction.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/** An SObject field, accessed through the runtime get/put methods. */
public class SObjectFieldInfo extends AbstractVariable implements FieldInfo {
    private final Category category;
    private final boolean columnInfo;

    private SObjectFieldInfo(Builder builder) {
        super(builder);
        category = builder.category;
        columnInfo = builder.columnInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Category getCategory() {
        return category;
    }

    /** Whether the field is a real column (rather than a custom data type field). */
    public boolean isColumnInfo() {
        return columnInfo;
    }

    /**
     * Dispatches to the visitor's SObjectFieldInfo overload, which is how the store visitor picks
     * the put-value path.
     */
    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public enum Category {
        REGULAR, FOREIGN_KEY, AGGREGATE, ID_LIST
    }

    /**
     * Each setter returns this builder, so a chain may mix these setters with the inherited ones
     * in any order before build.
     */
    public static class Builder extends AbstractVariable.Builder<Builder, SObjectFieldInfo> {
        /**
         * A builder that sets neither value gives a REGULAR field that is a column.
         */
        private Category category = Category.REGULAR;
        private boolean columnInfo = true;

        private Builder() {
        }

        public Builder setCategory(Category category) {
            this.category = category;
            return this;
        }

        /** Never read by this compiler. */
        public Builder setPrimaryKey(boolean primaryKey) {
            return this;
        }

        public Builder setPolymorphicTypes(List<TypeInfo> polymorphicTypes) {
            return this;
        }

        public Builder setColumnInfo(boolean columnInfo) {
            this.columnInfo = columnInfo;
            return this;
        }

        @Override
        public SObjectFieldInfo build() {
            return new SObjectFieldInfo(this);
        }
    }
}
