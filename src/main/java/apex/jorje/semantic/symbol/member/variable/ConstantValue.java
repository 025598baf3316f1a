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

    /** The value, or null when the expression is not a constant (or is the null literal). */
    public static Object get(Expr expr) {
        if (expr instanceof Expr.LiteralExpr literal) {
            return literal.literal;
        }
        if (expr instanceof Expr.NestedExpr nested) {
            return get(nested.expr);
        }
        if (expr instanceof Expr.PrefixExpr prefix && prefix.op == PrefixOp.NEGATIVE) {
            Object value = get(prefix.expr);
            if (value instanceof Integer number) {
                return -number;
            } else if (value instanceof Long number) {
                return -number;
            } else if (value instanceof Double number) {
                return -number;
            } else if (value instanceof BigDecimal number) {
                return number.negate();
            }
        }
        return null;
    }
}
