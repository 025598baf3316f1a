package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** A type compiled to its own class. */
public abstract class Compilation implements AstNode {
    /**
     * Null until this unit has been emitted.
     */
    private CompilationOutput output;

    /** Superclass and interfaces, set for every unit before any headers. */
    public void resolveParents(SymbolResolver symbols, ValidationScope scope) {}

    /** Signatures, which other units may use before bodies are validated. */
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {}

    /** Runs before any unit's headers are resolved. */
    public void addTypes(SymbolResolver symbols) {
        // Registers the type so that other units' parents and headers can resolve it.
        symbols.add(getDefiningType());
    }

    public CompilationOutput getOutput() {
        return output;
    }

    public void setOutput(CompilationOutput output) {
        this.output = output;
    }
}
