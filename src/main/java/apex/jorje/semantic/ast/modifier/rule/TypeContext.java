/*
 * Context for modifiers on a class, interface, enum or trigger; ModifierNode chooses the element
 * from the owner's class. accept routes a context rule to its TypeContext overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** Modifier context of a type declaration. */
public class TypeContext extends AnnotationContext {
    public TypeContext(ModifierNode node, SymbolResolver symbols, ValidationScope scope, Element element) {
        super(node, symbols, scope, element);
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }
}
