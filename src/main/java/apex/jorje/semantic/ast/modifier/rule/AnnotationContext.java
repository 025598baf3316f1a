/*
 * Gives modifier rules a view of the declaration being checked: its modifier group, defining type,
 * element kind, symbols, version and error sink, all read through the ModifierNode and the
 * validation scope. Subclasses implement accept as double dispatch, calling the
 * AnnotationContextRule overload for their own kind.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/** What modifier rules see of the declaration they check. */
public abstract class AnnotationContext {
    private final ModifierNode node;
    private final SymbolResolver symbols;
    private final ValidationScope scope;
    private final Element element;

    AnnotationContext(ModifierNode node, SymbolResolver symbols, ValidationScope scope, Element element) {
        this.node = node;
        this.symbols = symbols;
        this.scope = scope;
        this.element = element;
    }

    /**
     * Each subclass calls rule.validate(this), so the overload is picked by the subclass's own
     * type.
     */
    public abstract void accept(AnnotationContextRule rule);

    /**
     * Errors go to the validation scope's error collection.
     */
    public Errors getErrors() {
        return scope.getErrors();
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Element getElement() {
        return element;
    }

    public ModifierGroup getModifiers() {
        return node.getModifiers();
    }

    public TypeInfo getDefiningType() {
        return node.getDefiningType();
    }

    public Version getVersion() {
        // Read from the defining type's code unit details on each call.
        return getDefiningType().getCodeUnitDetails().getVersion();
    }

    /** On the modifiers. */
    public void addError(String message) {
        scope.getErrors().markInvalid(node, message);
    }

    /** On the declaration. */
    public void addNodeError(String message) {
        scope.getErrors().markInvalid(node.getOwner(), message);
    }
}
