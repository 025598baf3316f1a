package apex.jorje.lsp.impl.symbols;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexMember;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.TypeInfoCache;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NullProgressMonitor;

/**
 * Adds the DML methods of System.Database, whose names are keywords and so cannot be declared in
 * Database.cls, to its index entry; the type is then built from the index.
 */
public class DatabaseSymbols {
    private static final String DATABASE = "system.database";
    /** Each operation and its result type. */
    private static final String[][] OPERATIONS = {
        {"insert", "SaveResult"}, {"update", "SaveResult"}, {"upsert", "UpsertResult"},
        {"delete", "DeleteResult"}, {"undelete", "UndeleteResult"}};

    public void patch(ApexIndex apexIndex) {
        Nd nd = apexIndex.getNd();
        nd.acquireWriteLock(new NullProgressMonitor());
        try {
            ApexTypeId id = apexIndex.findExactTypeId(DATABASE);
            ApexType database = id == null ? null : id.getType();
            if (database == null) {
                return;
            }
            for (String[] operation : OPERATIONS) {
                String result = "Database." + operation[1];
                add(database, operation[0], result, "SObject", "record");
                add(database, operation[0], result, "SObject;Boolean", "record,allOrNone");
                add(database, operation[0], "List<" + result + ">", "List<SObject>", "records");
                add(database, operation[0], "List<" + result + ">", "List<SObject>;Boolean", "records,allOrNone");
            }
            add(database, "merge", "Database.MergeResult", "SObject;SObject", "masterRecord,duplicateRecord");
            add(database, "merge", "List<Database.MergeResult>", "SObject;List<SObject>",
                "masterRecord,duplicateRecords");
        } finally {
            nd.releaseWriteLock();
        }
        TypeInfoCache.invalidate(DATABASE);
    }

    private static void add(ApexType database, String name, String returnType, String parameterTypes,
                            String parameterNames) {
        new ApexMember(database.getNd(), database)
            .set(ApexMember.KIND, "METHOD")
            .set(ApexMember.NAME, name)
            .set(ApexMember.TYPE, returnType)
            .set(ApexMember.PARAMETER_TYPES, parameterTypes)
            .set(ApexMember.PARAMETER_NAMES, parameterNames)
            .set(ApexMember.MODIFIERS, "global,static");
    }
}
