/*
 * Variant of VirtualStandardTypeInfo.Builder that builds an SObjectTypeInfo marked triggerable
 * from an index entry. Passing true to build turns the entry's fields into SObject fields and
 * leaves out the parent table.
 */
package apex.jorje.lsp.impl.index.symbol;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

import com.google.inject.Provider;

/** Builds the SObject type an indexed faux class describes: its fields become SObject fields. */
public final class VirtualSObjectTypeInfo {
    private VirtualSObjectTypeInfo() {
    }

    public static class Builder extends VirtualStandardTypeInfo.Builder {
        public Builder(SymbolResolver symbols, Provider<ApexIndex> apexIndexProvider) {
            super(symbols, apexIndexProvider);
        }

        @Override
        public Builder setApexTypeId(ApexTypeId typeId) {
            // Overridden only to narrow the return type, so chained calls keep this builder.
            super.setApexTypeId(typeId);
            return this;
        }

        @Override
        public SObjectTypeInfo buildResolved() {
            return build(SObjectTypeInfo.builder().setMetadata(SObjectMetadata.builder().setTriggerable(true).build()),
                true);
        }
    }
}
