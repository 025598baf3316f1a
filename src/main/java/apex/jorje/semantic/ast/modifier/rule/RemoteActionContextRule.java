package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The types a @RemoteAction method may take and return: scalars, SObjects, user classes and enums,
 * and collections of those; only the return type may be void.
 */
public final class RemoteActionContextRule {
    private RemoteActionContextRule() {}

    public static TypeInfoVisitor<Boolean> createParameterVisitor(AccessEvaluator accessEvaluator) {
        return new Visitor(false);
    }

    public static TypeInfoVisitor<Boolean> createReturnVisitor(AccessEvaluator accessEvaluator) {
        return new Visitor(true);
    }

    private static final class Visitor extends TypeInfoVisitor.Default<Boolean> {
        private final boolean allowVoid;

        private Visitor(boolean allowVoid) {
            this.allowVoid = allowVoid;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return allowVoid || type.getBasicType() != BasicType.VOID;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            Visitor arguments = new Visitor(false);
            return type.getTypeArguments().stream().allMatch(argument -> argument.accept(arguments));
        }

        @Override
        public Boolean visit(StandardTypeInfoImpl type) {
            return type.getUnitType() == UnitType.CLASS || type.getUnitType() == UnitType.ENUM;
        }
    }
}
