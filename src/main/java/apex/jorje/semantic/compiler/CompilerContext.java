/*
 * Creates, for one ApexCompiler, the symbol resolver and emitter that all compile stages share,
 * and passes the compiler's hidden-token behavior on to parsing. The resolver is built from the
 * input's symbol provider and access evaluator, with the compiler itself passed in.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;

/** What the stages share across one compile. */
public class CompilerContext {
    private final ApexCompiler compiler;
    private final StandardSymbolResolver symbolResolver;
    private final Emitter emitter;

    public CompilerContext(ApexCompiler compiler) {
        this.compiler = compiler;
        CompilationInput input = compiler.getInput();
        symbolResolver = new StandardSymbolResolver(input.getSymbolProvider(), input.getAccessEvaluator(), compiler);
        emitter = new Emitter();
    }

    public StandardSymbolResolver getSymbolResolver() {
        return symbolResolver;
    }

    public Emitter getEmitter() {
        return emitter;
    }

    /**
     * Package-private; CodeUnit.parse reads it when it calls the parser.
     */
    ParserEngine.HiddenTokenBehavior getHiddenTokenBehavior() {
        return compiler.getHiddenTokenBehavior();
    }
}
