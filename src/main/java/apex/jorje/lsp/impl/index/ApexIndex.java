/*
 * Opens the on-disk Nd database that stores indexed resource files, their types and type ids. It
 * serves lookups through two search indexes hung off one root struct at a fixed address. The
 * constructor finds the database file through the project and deletes it if its header version
 * differs. It then registers the three node types under fixed ids and opens Nd with the same
 * version as current, minimum and maximum. FILES is keyed by filename and TYPE_IDS by lower-case
 * Apex name. close takes the write lock itself.
 */
package apex.jorje.lsp.impl.index;

import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.SfdxProjects;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.NdNodeTypeRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.internal.core.nd.db.ChunkCache;
import org.eclipse.jdt.internal.core.nd.db.Database;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchIndex;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchIndex.SearchCriteria;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/** The Nd database of indexed types. */
@Singleton
public class ApexIndex {
    /**
     * Root exists only to own the two search-index fields; its constructor ignores its arguments.
     */
    public static final class Root {
        public Root(Nd nd, long address) {
        }
    }

    private static final StructDef<Root> type = StructDef.create(Root.class);
    public static final FieldSearchIndex<ApexResourceFile> FILES = FieldSearchIndex.create(type, ApexResourceFile.FILENAME);
    public static final FieldSearchIndex<ApexTypeId> TYPE_IDS = FieldSearchIndex.create(type, ApexTypeId.APEX_NAME);

    static {
        // done() has to run after both search indexes are attached to the struct and before Nd
        // uses it.
        type.done();
    }

    private static final int VERSION = Nd.version(1, 2);
    /**
     * Every search below starts from this address, the first data offset of the database.
     */
    private static final long ROOT = Database.DATA_AREA_OFFSET;

    private final Nd nd;

    @Inject
    public ApexIndex(SfdxProjects projects) {
        File file = projects.getDatabaseFile();
        file.getParentFile().mkdirs();
        // Runs before Nd opens the file, so an incompatible file is removed instead of read.
        deleteIfUnsupported(file);
        NdNodeTypeRegistry<NdNode> registry = new NdNodeTypeRegistry<>();
        // The ids are stored on disk: keep them stable
        registry.register(0x10, ApexResourceFile.type.getFactory());
        registry.register(0x11, ApexTypeId.type.getFactory());
        registry.register(0x12, ApexType.type.getFactory());
        nd = new Nd(file, ChunkCache.getSharedInstance(), registry, VERSION, VERSION, VERSION);
    }

    /** Nd crashes outside Eclipse on a file of another version, so it is dropped. */
    private static void deleteIfUnsupported(File file) {
        // A file shorter than four bytes is left alone because no version int can be read from it.
        // This includes a missing file, whose length is 0.
        if (file.length() >= 4) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                if (in.readInt() != VERSION) {
                    // The handle is closed before the delete because some platforms refuse to
                    // delete a file that is still open.
                    in.close();
                    file.delete();
                }
            } catch (IOException e) {
                // A file that cannot be read is treated like one of another version.
                file.delete();
            }
        }
    }

    public Nd getNd() {
        return nd;
    }

    public ApexResourceFile getResourceFile(String filename) {
        return FILES.findFirst(nd, ROOT, SearchCriteria.create(filename));
    }

    public List<ApexResourceFile> fuzzyFindResourceFiles(String prefix) {
        // prefix(true) returns every file whose name starts with the given string, for example all
        // files under one folder URI.
        return FILES.findAll(nd, ROOT, SearchCriteria.create(prefix).prefix(true));
    }

    public ApexTypeId findExactTypeId(String apexName) {
        // Lowered to match the keys ApexTypeId stores, so "Foo.Bar" and "foo.bar" find the same
        // id.
        return TYPE_IDS.findFirst(nd, ROOT, SearchCriteria.create(apexName.toLowerCase()));
    }

    /**
     * distinct() reports each filename once, even if several resource files with errors share it.
     */
    public List<String> getFilesWithErrors() {
        return FILES.asList(nd, ROOT).stream()
            .filter(ApexResourceFile::hasError)
            .map(ApexResourceFile::getFilename)
            .distinct()
            .toList();
    }

    public void close() {
        // The write lock keeps readers and writers out while the database closes, and finally
        // releases it even if close throws.
        nd.acquireWriteLock(new NullProgressMonitor());
        try {
            nd.close();
        } finally {
            nd.releaseWriteLock();
        }
    }
}
