package apex.jorje.lsp.api.index.converter;

import apex.jorje.lsp.impl.index.converter.TypeInfoConverter;
import apex.jorje.lsp.impl.index.node.ApexResourceFile;

/** Creates the converter that writes types into one resource file of the index. */
public interface ConverterFactory {
    /**
     * Each call returns a new converter tied to the given file.
     */
    TypeInfoConverter createTypeInfoConverter(ApexResourceFile resourceFile);
}
