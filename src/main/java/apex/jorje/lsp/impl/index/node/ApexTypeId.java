/*
 * Nd node holding one lower-case type name as a key in ApexIndex.TYPE_IDS, plus a list of the
 * ApexType declarations filed under that name. getType picks the most recent of them.
 */
package apex.jorje.lsp.impl.index.node;

import apex.jorje.lsp.impl.index.ApexIndex;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.db.IString;
import org.eclipse.jdt.internal.core.nd.field.FieldOneToMany;
import org.eclipse.jdt.internal.core.nd.field.FieldSearchKey;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/** A lower-case dotted type name (e.g. {@code ns.outer.inner}) and the indexed types declaring it. */
public class ApexTypeId extends NdNode {
    public static final StructDef<ApexTypeId> type = StructDef.create(ApexTypeId.class, NdNode.type);
    public static final FieldSearchKey<ApexIndex.Root> APEX_NAME = FieldSearchKey.create(type, ApexIndex.TYPE_IDS);
    public static final FieldOneToMany<ApexType> TYPES = FieldOneToMany.create(type, ApexType.TYPE_ID, 1);

    static {
        type.done();
    }

    public ApexTypeId(Nd nd, long address) {
        super(nd, address);
    }

    public ApexTypeId(Nd nd, String apexName) {
        super(nd);
        // Lowered here as well as in ApexIndex.findExactTypeId, so stored keys and lookups agree
        // whatever the caller's casing.
        APEX_NAME.put(nd, address, apexName.toLowerCase());
    }

    public IString getApexName() {
        return APEX_NAME.get(nd, address);
    }

    /** The latest declaration of the name, null when none is indexed. */
    public ApexType getType() {
        int size = TYPES.size(nd, address);
        // The last entry counts as the latest: with two declarations, the one at index 1 is
        // returned.
        return size == 0 ? null : TYPES.get(nd, address, size - 1);
    }
}
