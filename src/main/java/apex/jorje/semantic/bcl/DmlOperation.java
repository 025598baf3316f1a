/*
 * Lists the DML operations, with shared immutable sets of all of them and of none.
 */
package apex.jorje.semantic.bcl;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

/** The DML operations an SObject type may support. */
public enum DmlOperation {
    INSERT, UPDATE, UPSERT, DELETE, UNDELETE, MERGE, LEAD_CONVERT;

    /**
     * Guava's immutable enum set keeps declaration order and rejects changes.
     */
    public static final Set<DmlOperation> ALL = Sets.immutableEnumSet(EnumSet.allOf(DmlOperation.class));
    public static final Set<DmlOperation> EMPTY = Sets.immutableEnumSet(EnumSet.noneOf(DmlOperation.class));
}
