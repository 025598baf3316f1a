/*
 * Holds the name, type, modifiers, defining type, location and optional constant value that every
 * variable kind carries. The values are copied from a builder once, in the constructor, and the
 * final fields never change afterwards. Each subclass extends Builder with its own type
 * parameters, calls the protected constructor from its build method, and overrides getMemberType
 * and accept where its kind differs.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

/** The state every variable kind shares, with a builder its subclasses extend. */
public abstract class AbstractVariable implements Variable {
    private final String name;
    private final TypeInfo type;
    private final ModifierGroup modifiers;
    private final TypeInfo definingType;
    private final Location loc;
    private final Object value;

    protected AbstractVariable(Builder<?, ?> builder) {
        name = builder.name;
        type = builder.type;
        // An unset modifier group becomes an empty one, so callers can ask getModifiers().has(...)
        // without a null check.
        modifiers = builder.modifiers != null ? builder.modifiers : ModifierGroup.builder().build();
        definingType = builder.definingType;
        loc = builder.loc;
        value = builder.value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public Object getValue() {
        return value;
    }

    /** A field, unless the kind says otherwise. */
    @Override
    public Type getMemberType() {
        return Type.FIELD;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", name).add("type", type).toString();
    }

    /**
     * B is the concrete builder type, so each inherited setter returns the subclass builder and
     * chains into that builder's own setters; T is what build produces.
     */
    public abstract static class Builder<B extends Builder<B, T>, T> {
        private String name;
        private TypeInfo type;
        private ModifierGroup modifiers;
        private TypeInfo definingType;
        /**
         * Defaults to Locations.NONE, so a variable built without setLoc still has a location
         * object.
         */
        private Location loc = Locations.NONE;
        private Object value;

        public B setName(String name) {
            this.name = name;
            return self();
        }

        public B setType(TypeInfo type) {
            this.type = type;
            return self();
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return self();
        }

        public B setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return self();
        }

        public B setLoc(Location loc) {
            this.loc = loc;
            return self();
        }

        /** For static final fields initialized with a literal. */
        public B setValue(Object value) {
            this.value = value;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            // The cast holds only when each subclass names itself as B, as LocalInfo.Builder
            // extends Builder<Builder, LocalInfo> does.
            return (B) this;
        }

        public abstract T build();
    }
}
