package apex.jorje.lsp.api.services;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/** Compiles Apex sources up to validation against the index. */
public interface ApexCompilerService {
    /**
     * Compiles all given files in one pass. getSymbolResolver then refers to this pass.
     */
    List<CodeUnit> compile(List<SourceFile> sourceFiles);

    CodeUnit compile(Document document);

    /** The resolver of the latest compilation. */
    SymbolResolver getSymbolResolver();
}
