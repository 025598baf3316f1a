/*
 * Supplies type infos that represent names the compiler could not resolve, so callers get an
 * object rather than null. TYPE is a shared one named unresolved, and create makes one for any
 * name. ANNOTATION is a shared one for places where a modifier or annotation is expected. Each is
 * an UnresolvedTypeInfo, which reports itself unresolved even though buildResolved made it.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/** Non-null stand-ins for names that did not resolve. */
public final class UnresolvedTypeInfoFactory {
    private static final TypeInfo TYPE = create("unresolved");
    private static final UnresolvedTypeInfo ANNOTATION = new Builder()
            .setApexBytecodeName("unresolved")
            .setBasicType(BasicType.ANNOTATION)
            .setUnitType(UnitType.ANNOTATION)
            .buildResolved();

    private UnresolvedTypeInfoFactory() {
    }

    public static TypeInfo get() {
        return TYPE;
    }

    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION;
    }

    /**
     * Uses name as both the Apex and the bytecode name with the APEX_OBJECT kind; for example,
     * create("Foo") gives a type named Foo both ways.
     */
    public static TypeInfo create(String name) {
        return new Builder().setApexBytecodeName(name).setBasicType(BasicType.APEX_OBJECT).buildResolved();
    }

    /** As an annotation it has no properties and is not emitted. */
    public static final class UnresolvedTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
        private UnresolvedTypeInfo(Builder builder) {
            super(builder);
        }

        /**
         * This is false whatever builder method produced the object, so checks on isResolved
         * single these types out.
         */
        @Override
        public boolean isResolved() {
            return false;
        }

        /**
         * An empty map, so any property written on an unresolved annotation finds no match here.
         */
        @Override
        public Map<String, AnnotationProperty> getProperties() {
            return ImmutableMap.of();
        }

        @Override
        public AnnotationRuleGroup getRuleGroup() {
            return null;
        }

        @Override
        public boolean isBytecodeVisible() {
            return false;
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    private static final class Builder extends AbstractTypeInfo.Builder<Builder, UnresolvedTypeInfo> {
        @Override
        public UnresolvedTypeInfo build() {
            return new UnresolvedTypeInfo(this);
        }
    }
}
