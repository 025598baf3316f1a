/*
 * Context for modifiers on a method or constructor, always with element METHOD. It carries the
 * owner's MethodInfo so that method-specific context rules can inspect it, and accept routes a
 * rule to its MethodContext overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** Modifier context of a method or constructor. */
public class MethodContext extends AnnotationContext {
    private final MethodInfo methodInfo;

    public MethodContext(ModifierNode node, SymbolResolver symbols, ValidationScope scope, MethodInfo methodInfo) {
        super(node, symbols, scope, Element.METHOD);
        this.methodInfo = methodInfo;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }
}
