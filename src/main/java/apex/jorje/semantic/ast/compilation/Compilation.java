package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A type compiled to its own class: an enum, class, interface or trigger.
 */
public abstract class Compilation implements AstNode {
    private CompilationOutput output;

    /**
     * Resolves parents and member signatures, which other units may use before bodies are validated.
     */
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {}

    public CompilationOutput getOutput() {
        return output;
    }

    public void setOutput(CompilationOutput output) {
        this.output = output;
    }
}
