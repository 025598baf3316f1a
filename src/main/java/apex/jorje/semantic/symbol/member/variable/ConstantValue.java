package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;

import java.math.BigDecimal;

/**
 * The compile-time value of a literal, a parenthesized literal or a negated number literal.
 */
public final class ConstantValue {
    private ConstantValue() {
    }

    /**
     * The value, or null when the expression is not a constant (or is the null literal).
     */
    public static Object get(Expr expr) {
        if (expr instanceof Expr.LiteralExpr) {
            return ((Expr.LiteralExpr) expr).literal;
        }
        if (expr instanceof Expr.NestedExpr) {
            return get(((Expr.NestedExpr) expr).expr);
        }
        if (expr instanceof Expr.PrefixExpr && ((Expr.PrefixExpr) expr).op == PrefixOp.NEGATIVE) {
            Object value = get(((Expr.PrefixExpr) expr).expr);
            if (value instanceof Integer) {
                return -(Integer) value;
            } else if (value instanceof Long) {
                return -(Long) value;
            } else if (value instanceof Double) {
                return -(Double) value;
            } else if (value instanceof BigDecimal) {
                return ((BigDecimal) value).negate();
            }
        }
        return null;
    }
}
