/*
 * Folds a literal expression, optionally wrapped in parentheses or a unary minus, to its Java
 * value by recursing through NestedExpr and PrefixExpr. Any other expression yields null.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;

import java.math.BigDecimal;

/** The compile-time value of a (parenthesized or negated) literal. */
public final class ConstantValue {
    private ConstantValue() {
    }

    /** Null also for non-constants. */
    public static Object get(Expr expr) {
        if (expr instanceof Expr.LiteralExpr literal) {
            return literal.literal;
        }
        if (expr instanceof Expr.NestedExpr nested) {
            return get(nested.expr);
        }
        // Negation applies only to Integer, Long, Double and BigDecimal. For example, -(5)
        // recurses to 5 and returns -5, while a negated string literal falls through to null.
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
