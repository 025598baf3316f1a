package apex.jorje.lsp.api.references;

import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.references.ReferenceInfo;

import java.util.List;

import org.eclipse.jdt.internal.core.nd.Nd;

/** Records the symbol references found in one indexed file. */
public interface ReferenceLocationProvider {
    /**
     * The references are stored on resourceFile inside the given Nd database.
     */
    void createNdReferences(ApexResourceFile resourceFile, List<ReferenceInfo> references, Nd nd);
}
