/*
 * Describes how the qualifier of a reference was resolved, and the defaults give the undotted
 * case: names are looked up in the expression's defining type, there is no dotted expression
 * (Expression.NOOP), no variables, contexts or names, IdentifierContext.NONE, no SObject type or
 * special static, no peeling and no statically bound names. Only getExpression has no default, so
 * each implementation must supply at least that.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** The resolved qualifier of a dotted reference; defaults describe an undotted name. */
public interface ReferenceContext {
    /** The type the owner's last name is looked up in. */
    default TypeInfo getType(Expression expression) {
        return expression.getDefiningType();
    }

    default Expression getDottedExpression() {
        return Expression.NOOP;
    }

    Expression getExpression();

    default List<Variable> getVariables() {
        return ImmutableList.of();
    }

    default List<VariableVisitor.Context> getContexts() {
        return ImmutableList.of();
    }

    default List<Identifier> getNames() {
        return ImmutableList.of();
    }

    default IdentifierContext getContext() {
        return IdentifierContext.NONE;
    }

    default TypeInfo getFirstSObjectTypeInfo() {
        return null;
    }

    default Variable getSpecialStatic() {
        return null;
    }

    default boolean shouldPeelSObject() {
        return false;
    }

    default int getStaticNumberOfNamesBound() {
        return 0;
    }
}
