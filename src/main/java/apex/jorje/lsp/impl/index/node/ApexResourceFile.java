/*
 * Nd node for one indexed source. Its struct holds a searchable filename, the last scan time,
 * error and file-based flags, the types it owns, and the references text. Every accessor reads or
 * writes the database directly at this node's address; the Java object caches nothing.
 */
package apex.jorje.lsp.impl.index.node;

import apex.jorje.lsp.impl.index.ApexIndex;

import java.util.List;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.field.FieldByte;
import org.eclipse.jdt.internal.core.nd.field.FieldLong;
import org.eclipse.jdt.internal.core.nd.field.FieldOneToMany;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchKey;
import org.eclipse.jdt.internal.core.nd.field.FieldString;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/** An indexed source (file URI, jar:// library file or built-ins); owns its types. */
public class ApexResourceFile extends NdNode {
    /**
     * Fields are laid out in the order they are added, so adding or reordering fields changes the
     * stored format that ApexIndex checks by version.
     */
    public static final StructDef<ApexResourceFile> type = StructDef.create(ApexResourceFile.class, NdNode.type);
    /**
     * Tying the key to ApexIndex.FILES keeps that search index in step whenever setFilename
     * writes.
     */
    public static final FieldSearchKey<ApexIndex.Root> FILENAME = FieldSearchKey.create(type, ApexIndex.FILES);
    public static final FieldLong TIME_LAST_SCANNED = type.addLong();
    public static final FieldByte ERROR = type.addByte();
    public static final FieldByte FILE_BASED = type.addByte();
    /**
     * Owner side of ApexType.FILE, which is created with createOwner, so deleting a resource file
     * also deletes its types.
     */
    public static final FieldOneToMany<ApexType> TYPES = FieldOneToMany.create(type, ApexType.FILE, 1);
    /** The symbol references of the file, one {@code symbol@line:column} line each. */
    public static final FieldString REFERENCES = type.addString();

    static {
        type.done();
    }

    /**
     * Wraps a node that already exists at the address; the registered factory uses it when
     * reading.
     */
    public ApexResourceFile(Nd nd, long address) {
        super(nd, address);
    }

    /**
     * Allocates a new node in the database.
     */
    public ApexResourceFile(Nd nd) {
        super(nd);
    }

    public String getFilename() {
        return FILENAME.get(nd, address).getString();
    }

    public void setFilename(String filename) {
        FILENAME.put(nd, address, filename);
    }

    public void setTimeLastScanned(long time) {
        TIME_LAST_SCANNED.put(nd, address, time);
    }

    public boolean hasError() {
        // Any nonzero byte reads as an error, while setError writes only 0 or 1.
        return ERROR.get(nd, address) != 0;
    }

    public void setError(boolean error) {
        ERROR.put(nd, address, (byte) (error ? 1 : 0));
    }

    public void setFileBased(boolean fileBased) {
        FILE_BASED.put(nd, address, (byte) (fileBased ? 1 : 0));
    }

    public String getReferences() {
        return REFERENCES.get(nd, address).getString();
    }

    public void setReferences(String references) {
        REFERENCES.put(nd, address, references);
    }

    public List<ApexType> getTypes() {
        return TYPES.asList(nd, address);
    }
}
