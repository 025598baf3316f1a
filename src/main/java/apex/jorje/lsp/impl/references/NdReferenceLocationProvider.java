/*
 * Turns a file's symbol references into newline-separated text and stores it on the file's index
 * node. Each entry is the symbol's name, then the line and column where it is used.
 */
package apex.jorje.lsp.impl.references;

import apex.jorje.lsp.api.references.ReferenceLocationProvider;
import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.core.runtime.NullProgressMonitor;

/** Stores an indexed file's references as {@code Type.member@line:column} lines. */
public class NdReferenceLocationProvider implements ReferenceLocationProvider {
    /**
     * The text is built first, and the lock is taken only for the single store on the node. An
     * empty reference list stores an empty string.
     */
    @Override
    public void createNdReferences(ApexResourceFile resourceFile, List<ReferenceInfo> references, Nd nd) {
        String lines = references.stream()
            .map(reference -> name(reference.symbol()) + "@" + reference.loc().getLine() + ":" + reference.loc().getColumn())
            .collect(Collectors.joining("\n"));
        // The finally releases the write lock even when setReferences throws.
        nd.acquireWriteLock(new NullProgressMonitor());
        try {
            resourceFile.setReferences(lines);
        } finally {
            nd.releaseWriteLock();
        }
    }

    /**
     * A type gives its Apex name, and a member gives its defining type's name plus the member
     * name. Anything else falls back to String.valueOf, so a null symbol becomes the text null.
     */
    private static String name(Object symbol) {
        if (symbol instanceof TypeInfo type) {
            return type.getApexName();
        }
        if (symbol instanceof Member member) {
            return member.getDefiningType().getApexName() + "." + member.getName();
        }
        return String.valueOf(symbol);
    }
}
