package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The types a webService member may use: scalars, SObjects, global classes and enums, and lists of
 * those.
 */
public final class WebServiceContextRule {
    private WebServiceContextRule() {}

    public static TypeInfoVisitor<Boolean> createVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return type.getBasicType() == BasicType.LIST
                        && type.getTypeArguments().stream().allMatch(argument -> argument.accept(this));
            }

            @Override
            public Boolean visit(StandardTypeInfoImpl type) {
                return (type.getUnitType() == UnitType.CLASS || type.getUnitType() == UnitType.ENUM)
                        && type.getModifiers().has(ModifierTypeInfos.GLOBAL);
            }
        };
    }
}
