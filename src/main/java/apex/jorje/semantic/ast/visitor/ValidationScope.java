/*
 * Carries the error sink and symbol resolver through validation, and tracks the chain of AST nodes
 * being visited. Traversal pushes each node on entry and pops it on exit, so the deque's head is
 * the innermost node. find, getMethod and isTestMethod search that chain from the innermost node
 * outward.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.ArrayDeque;
import java.util.Deque;

/** The scope of validation. */
public class ValidationScope extends Scope {
    private final Errors errors;
    private final SymbolResolver symbols;
    /**
     * Head is the innermost node; it stays correct only if push and pop calls come in matched
     * pairs.
     */
    private final Deque<AstNode> nodes = new ArrayDeque<>();

    public ValidationScope(Errors errors, SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public void push(AstNode node) {
        nodes.push(node);
    }

    @Override
    public void pop(AstNode node) {
        // The argument is ignored and the most recent push is removed, so calls must nest
        // correctly.
        nodes.pop();
    }

    /** Innermost first; null when none. */
    public <N extends AstNode> N find(Class<N> kind) {
        // ArrayDeque streams from head to tail, so the first match is the nearest enclosing node
        // of that kind.
        return nodes.stream().filter(kind::isInstance).map(kind::cast).findFirst().orElse(null);
    }

    public Method getMethod() {
        return find(Method.class);
    }

    /** Also anywhere in a test class. */
    public boolean isTestMethod() {
        // True if any enclosing method has the test modifier, or the enclosing compilation's
        // defining type does.
        return nodes.stream().anyMatch(node -> node instanceof Method method && method.getModifiers().isTest()
                || node instanceof Compilation && node.getDefiningType().getModifiers().isTest());
    }
}
