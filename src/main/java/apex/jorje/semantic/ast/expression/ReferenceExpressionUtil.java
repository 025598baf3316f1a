/*
 * Picks the type a dotted reference is resolved from: shouldPeelType decides whether a SOQL list
 * qualifier is treated as its single element, and getStartType turns that decision into the start
 * type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.List;

/** Where a dotted reference starts; a query list used as one SObject is peeled to its element. */
public final class ReferenceExpressionUtil {
    private ReferenceExpressionUtil() {
    }

    public enum PeelType {
        NONE,
        SOQL,
        NESTED_AGGREGATE,
        QUERY_RESULT_WITHOUT_SOQL;

        public boolean isPeelable() {
            return this != NONE;
        }
    }

    public static PeelType shouldPeelType(ReferenceType reference, List<Identifier> names, Expression dottedExpression) {
        // SOQL only when the reference is not a call with no names, the qualifier has a type, that
        // type is a list of SObject and the qualifier is a SOQL expression; this method returns no
        // other peel kind. Example: `[SELECT Id FROM Account].size()` is METHOD with no names, so
        // NONE.
        TypeInfo type = dottedExpression.getType();
        // `[SELECT ...].size()` works on the list.
        return !(reference == ReferenceType.METHOD && names.isEmpty()) && type != null && CollectionTypeInfoUtil.isList(type)
            && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT
            && ExpressionUtil.isSoqlExpression(dottedExpression) ? PeelType.SOQL : PeelType.NONE;
    }

    public static TypeInfo getStartType(TypeInfo definingType, boolean peel, Expression dottedExpression) {
        // NOOP means undotted, so the defining type; otherwise the element type when peeling
        // (Account for a list of Account), or else the qualifier's own type.
        return dottedExpression == Expression.NOOP ? definingType
            : peel ? CollectionTypeInfoUtil.getElementType(dottedExpression.getType())
            : dottedExpression.getType();
    }
}
