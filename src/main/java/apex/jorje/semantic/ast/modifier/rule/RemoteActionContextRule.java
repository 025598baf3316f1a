/*
 * Builds type visitors that decide whether a type may appear in a remote action or webService
 * signature. One Visitor class serves both cases: allowVoid lets the void scalar through, and
 * webService limits generics to lists and standard types to global ones. Parameter visitors reject
 * void, while return visitors accept it.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/** The types a @RemoteAction method may take and return. */
public final class RemoteActionContextRule {
    private RemoteActionContextRule() {}

    public static TypeInfoVisitor<Boolean> createParameterVisitor(AccessEvaluator accessEvaluator) {
        return new Visitor(false, false);
    }

    public static TypeInfoVisitor<Boolean> createReturnVisitor(AccessEvaluator accessEvaluator) {
        return new Visitor(true, false);
    }

    /** Also checks webService types (global; lists only). */
    static final class Visitor extends TypeInfoVisitor.Default<Boolean> {
        private final boolean allowVoid;
        private final boolean webService;

        Visitor(boolean allowVoid, boolean webService) {
            this.allowVoid = allowVoid;
            this.webService = webService;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            // Any type kind that has no visit method here is rejected.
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
            // Type arguments are checked by a fresh visitor. For remote actions it rejects void
            // and allows any generic; for webService it keeps the list and global limits and
            // allows void.
            Visitor arguments = new Visitor(webService, webService);
            return (!webService || type.getBasicType() == BasicType.LIST)
                    && type.getTypeArguments().stream().allMatch(argument -> argument.accept(arguments));
        }

        @Override
        public Boolean visit(StandardTypeInfoImpl type) {
            // Only class and enum units pass, and under webService they must also be global.
            return (type.getUnitType() == UnitType.CLASS || type.getUnitType() == UnitType.ENUM)
                    && (!webService || type.getModifiers().has(ModifierTypeInfos.GLOBAL));
        }
    }
}
