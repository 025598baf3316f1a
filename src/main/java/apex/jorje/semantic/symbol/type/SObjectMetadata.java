/*
 * Holds the per-SObject facts that semantic checks query: supported DML operations, a lookup-field
 * predicate, the custom setting kind, several flags, an accessibility function and an optional
 * union parent. Values are set through the builder, whose defaults describe a plain object. Those
 * defaults are all DML operations, no lookup fields, not a custom setting, editable, not a
 * platform event, not triggerable, accessible to every referencing type and no union parent.
 * Helpers such as SObjectTypeInfoUtil read this data when they check DML, lookup fields and union
 * casts.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.type.common.BiPredicates;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;

public class SObjectMetadata {

    /**
     * Is either the shared DmlOperation.ALL default, the shared EMPTY set, or an immutable copy
     * made by the builder.
     */
    private final Set<DmlOperation> supportedDml;
    private final CustomSettingType customSettingType;
    private final boolean isCustomizableSetupEntity;
    private final boolean isEditable;
    private final boolean isPlatformEvent;
    private final boolean isTriggerable;
    /**
     * Is applied again on every calculateIsAccessibleWhenUntrusted call, because the answer
     * depends on the referencing type; nothing is cached.
     */
    private final Function<TypeInfo, Boolean> accessibleWhenUntrustedCalculator;
    /**
     * Null means the object has no separate union parent, so getUnionParentType falls back to its
     * argument.
     */
    private final TypeInfo unionParentType;
    private final BiPredicate<String, TypeInfo> isLookupField;

    private SObjectMetadata(Builder builder) {
        this.supportedDml = builder.supportedDml;
        this.isLookupField = builder.isLookupField;
        this.customSettingType = builder.customSettingType;
        this.isCustomizableSetupEntity = builder.isCustomizableSetupEntity;
        this.isPlatformEvent = builder.isPlatformEvent;
        this.isEditable = builder.isEditable;
        this.isTriggerable = builder.isTriggerable;
        this.accessibleWhenUntrustedCalculator = builder.accessibleWhenUntrustedCalculator;
        this.unionParentType = builder.unionParentType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<DmlOperation> getSupportedDml() {
        return this.supportedDml;
    }

    public BiPredicate<String, TypeInfo> getIsLookupField() {
        return this.isLookupField;
    }

    public boolean isCustomizableSetupEntity() {
        return this.isCustomizableSetupEntity;
    }

    /**
     * Both LIST and HIERARCHY count as custom settings; only NONE does not.
     */
    public boolean isCustomSetting() {
        return this.customSettingType != CustomSettingType.NONE;
    }

    public CustomSettingType getCustomSettingType() {
        return this.customSettingType;
    }

    public boolean isEditable() {
        return this.isEditable;
    }

    public boolean isTriggerable() {
        return isTriggerable;
    }

   public boolean calculateIsAccessibleWhenUntrusted(TypeInfo referencingType) {
        return accessibleWhenUntrustedCalculator.apply(referencingType);
   }

    public boolean isPlatformEvent() {
        return this.isPlatformEvent;
    }

    public TypeInfo getUnionParentType(TypeInfo type) {
        // With no union parent, passing type T returns T. With parent P set, P is returned
        // whatever the argument.
        return Optional.ofNullable(unionParentType).orElse(type);
    }

    public enum CustomSettingType {
        LIST,
        HIERARCHY,
        NONE
    }

    public static class Builder {
        /**
         * A shared constant that grants access to every referencing type; it is the builder's
         * default.
         */
        private static final Function<TypeInfo, Boolean> ALWAYS_ACCESSIBLE = t -> true;
        private Set<DmlOperation> supportedDml = DmlOperation.ALL;
        private BiPredicate<String, TypeInfo> isLookupField = BiPredicates.alwaysFalse();
        private CustomSettingType customSettingType = CustomSettingType.NONE;
        /**
         * Has no initializer, so it defaults to false like any boolean field.
         */
        private boolean isCustomizableSetupEntity;
        private boolean isEditable = true;
        private boolean isPlatformEvent = false;
        private boolean isTriggerable = false;
        private Function<TypeInfo, Boolean> accessibleWhenUntrustedCalculator = ALWAYS_ACCESSIBLE;
        private TypeInfo unionParentType;

        private Builder() {
        }

        public Builder setSupportedDml(Set<DmlOperation> supportedDml) {
            // An empty input maps to the shared EMPTY set. Any other input is copied into an
            // immutable set, so later changes to the caller's set do not reach the metadata.
            this.supportedDml = supportedDml.isEmpty() ? DmlOperation.EMPTY : ImmutableSet.copyOf(supportedDml);
            return this;
        }

        public Builder setLookupFieldPredicate(BiPredicate<String, TypeInfo> isLookupField) {
            this.isLookupField = isLookupField;
            return this;
        }

        public Builder setCustomSettingType(CustomSettingType customSettingType) {
            this.customSettingType = customSettingType;
            return this;
        }

        public Builder setCustomizableSetupEntity(boolean isCustomizableSetupEntity) {
            this.isCustomizableSetupEntity = isCustomizableSetupEntity;
            return this;
        }

        public Builder setEditable(boolean isEditable) {
            this.isEditable = isEditable;
            return this;
        }

        public Builder setPlatformEvent(boolean isPlatformEvent) {
            this.isPlatformEvent = isPlatformEvent;
            return this;
        }

        public Builder setTriggerable(boolean isTriggerable) {
            this.isTriggerable = isTriggerable;
            return this;
        }

        public Builder setAccessibleWhenUntrustedCalculator(Function<TypeInfo, Boolean> accessibleWhenUntrustedCalculator) {
            this.accessibleWhenUntrustedCalculator = accessibleWhenUntrustedCalculator;
            return this;
        }

        public Builder setUnionParent(TypeInfo unionParentType) {
            this.unionParentType = unionParentType;
            return this;
        }

        public SObjectMetadata build() {
            return new SObjectMetadata(this);
        }
    }
}
