package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/** The resolved qualifier of a dotted reference, as seen by the expression that owns the last name. */
public interface ReferenceContext {
    /** The type the owner's last name is looked up in. */
    TypeInfo getType(Expression expression);

    Expression getDottedExpression();

    Expression getExpression();

    List<Variable> getVariables();

    List<VariableVisitor.Context> getContexts();

    List<Identifier> getNames();

    IdentifierContext getContext();

    TypeInfo getFirstSObjectTypeInfo();

    Variable getSpecialStatic();

    boolean shouldPeelSObject();

    int getStaticNumberOfNamesBound();
}
