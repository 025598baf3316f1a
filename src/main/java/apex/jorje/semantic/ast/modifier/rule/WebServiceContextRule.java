package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/** The types a webService member may use. */
public final class WebServiceContextRule {
    private WebServiceContextRule() {}

    public static TypeInfoVisitor<Boolean> createVisitor() {
        // Void allowed and webService checks on: generics must be lists, types must be global.
        return new RemoteActionContextRule.Visitor(true, true);
    }
}
