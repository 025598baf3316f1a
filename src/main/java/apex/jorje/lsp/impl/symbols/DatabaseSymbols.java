/*
 * Appends static method signatures for DML operations to the serialized member text of the indexed
 * System.Database type. It then drops that type from TypeInfoCache, so the next lookup rebuilds it
 * with the new members. The edit happens under the index write lock. When the type is not in the
 * index, patch returns before invalidating and nothing changes.
 */
package apex.jorje.lsp.impl.symbols;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.converter.TypeInfoConverter;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.TypeInfoCache;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.core.runtime.NullProgressMonitor;

/** Adds System.Database's DML methods (keywords Database.cls cannot declare) to the index. */
public class DatabaseSymbols {
    /**
     * Lower-case dotted form, the same shape that TypeInfoCache keys take.
     */
    private static final String DATABASE = "system.database";
    /**
     * Each pair is an operation name and the simple name of its result type. Every pair gets four
     * overloads below.
     */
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
            // New signatures are appended after the existing member text; they do not replace it.
            StringBuilder members = new StringBuilder(database.get(ApexType.MEMBERS));
            for (String[] operation : OPERATIONS) {
                // Example: upsert gives Database.UpsertResult for the single-record overloads and
                // List<Database.UpsertResult> for the list overloads.
                String result = "Database." + operation[1];
                // Parameter types are separated by semicolons and parameter names by commas, in
                // matching order. So SObject;Boolean pairs with record,allOrNone.
                members.append(method(operation[0], result, "SObject", "record"))
                    .append(method(operation[0], result, "SObject;Boolean", "record,allOrNone"))
                    .append(method(operation[0], "List<" + result + ">", "List<SObject>", "records"))
                    .append(method(operation[0], "List<" + result + ">", "List<SObject>;Boolean", "records,allOrNone"));
            }
            // merge has no allOrNone form. It takes a master record plus one or several
            // duplicates.
            members.append(method("merge", "Database.MergeResult", "SObject;SObject", "masterRecord,duplicateRecord"))
                .append(method("merge", "List<Database.MergeResult>", "SObject;List<SObject>",
                    "masterRecord,duplicateRecords"));
            database.set(ApexType.MEMBERS, members.toString());
        } finally {
            nd.releaseWriteLock();
        }
        // Runs after the lock is released. It is not reached when Database was missing, because
        // the early return skips it.
        TypeInfoCache.invalidate(DATABASE);
    }

    /**
     * Every added method is marked global and static.
     */
    private static String method(String name, String returnType, String parameterTypes, String parameterNames) {
        return TypeInfoConverter.member("METHOD", name, returnType, parameterTypes, parameterNames, "global,static");
    }
}
