/*
 * Answers the compiler's lookups for types, sObjects, Visualforce components, flow interviews,
 * labels and page references from fixed in-memory tables and from whatever a test registers
 * through the add methods. Type lookups check registered source files first. A registered file is
 * compiled only on its first lookup, through the compiler service reachable from the resolver, and
 * the resulting type is kept for later lookups. The add methods change per-instance state, so an
 * entry is visible only to lookups made after it is added. Three of them return this so
 * registrations can be chained.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MoreMaps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

public class TestSymbolProvider implements SymbolProvider {
    /**
     * Built by TypeInfoTables.bytecodeNameMap from the TypeInfo members of TestStandardTypeInfos.
     * The constructor copies this table into additionalTypes, which is where find reads it.
     */
    private static final Map<String, TypeInfo> BUILT_IN_TYPES = TypeInfoTables.bytecodeNameMap(TestStandardTypeInfos.class,
        TypeInfo.class);
    private static final Map<String, TypeInfo> FLOW_INTERVIEW_TYPES = TypeInfoTables.bytecodeNameMap(TestFlowInterviewTypeInfos.class,
        TypeInfo.class);
    /**
     * Guava's ImmutableMap builder rejects duplicate keys when build runs, so adding an entry
     * whose name is already listed makes class initialization fail. This table is checked before
     * additionalSObjectTypes, so an added sObject with a name listed here is never returned.
     */
    private static final Map<String, TypeInfo> SOBJECT_TYPES = MoreMaps.toImmutableCaseInsensitiveMap(ImmutableMap.<String, TypeInfo>builder()
            .put(TestSObjectTypeInfos.ACCOUNT.getApexName(), TestSObjectTypeInfos.ACCOUNT)
            .put(TestSObjectTypeInfos.AGGREGATE_RESULT.getApexName(), TestSObjectTypeInfos.AGGREGATE_RESULT)
            .put(TestSObjectTypeInfos.USER.getApexName(), TestSObjectTypeInfos.USER)
            .put(TestSObjectTypeInfos.BUSINESS_HOURS.getApexName(), TestSObjectTypeInfos.BUSINESS_HOURS)
            .put(TestSObjectTypeInfos.USER_PREFERENCE.getApexName(), TestSObjectTypeInfos.USER_PREFERENCE)
            .put(TestSObjectTypeInfos.USER_PROFILE_FEED.getApexName(), TestSObjectTypeInfos.USER_PROFILE_FEED)
            .put(TestSObjectTypeInfos.OPPORTUNITY.getApexName(), TestSObjectTypeInfos.OPPORTUNITY)
            .put(TestSObjectTypeInfos.CASE.getApexName(), TestSObjectTypeInfos.CASE)
            .put(TestSObjectTypeInfos.NAME.getApexName(), TestSObjectTypeInfos.NAME)
            .put(TestSObjectTypeInfos.CONTACT.getApexName(), TestSObjectTypeInfos.CONTACT)
            .put(TestSObjectTypeInfos.TASK.getApexName(), TestSObjectTypeInfos.TASK)
            .put(TestSObjectTypeInfos.KNOWLEDGE_ARTICLE_VERSION.getApexName(),
                TestSObjectTypeInfos.KNOWLEDGE_ARTICLE_VERSION)
            .put(TestSObjectTypeInfos.LEAD.getApexName(), TestSObjectTypeInfos.LEAD)
            .put(TestSObjectTypeInfos.LIST_CUSTOM_SETTING.getApexName(), TestSObjectTypeInfos.LIST_CUSTOM_SETTING)
            .put(TestSObjectTypeInfos.MAP_CUSTOM_SETTING.getApexName(), TestSObjectTypeInfos.MAP_CUSTOM_SETTING)
            // Namespaced sobjects are registered under their name without the namespace
            .put(TestSObjectTypeInfos.NAMESPACED_MAP_SETTING.getApexNameSansNamespace(),
                TestSObjectTypeInfos.NAMESPACED_MAP_SETTING)
            .put(TestSObjectTypeInfos.SOBJECT_WITH_CUSTOM_DATA_TYPE_FIELD.getApexName(),
                TestSObjectTypeInfos.SOBJECT_WITH_CUSTOM_DATA_TYPE_FIELD)
            .put(TestSObjectTypeInfos.FTEST_ACCOUNT_CHILD.getApexName(), TestSObjectTypeInfos.FTEST_ACCOUNT_CHILD)
            .put(TestSObjectTypeInfos.CUSTOM_OBJECT_NOT_ALLOWED_FOR_DML.getApexName(),
                TestSObjectTypeInfos.CUSTOM_OBJECT_NOT_ALLOWED_FOR_DML)
            .put(TestSObjectTypeInfos.CUSTOM_OBJECT_WITH_INVALID_LOOKUP_FIELD.getApexName(),
                TestSObjectTypeInfos.CUSTOM_OBJECT_WITH_INVALID_LOOKUP_FIELD)
            .build());
    private static final Map<String, TypeInfo> VF_COMPONENT_TYPES = TypeInfoTables.bytecodeNameMap(TestVfTypeInfos.class,
        TypeInfo.class);
    /**
     * Keyed by SourceFile.getKnownName(); find consults this before additionalTypes.
     */
    private final Map<String, AdditionalFile> additionalFiles;
    /**
     * Starts as a per-instance copy of BUILT_IN_TYPES, so addAdditionalTypes can replace a
     * built-in entry for one provider without touching the static table.
     */
    private final Map<String, TypeInfo> additionalTypes;
    private final Map<String, SObjectTypeInfo> additionalSObjectTypes;
    /**
     * Label names grouped by namespace; the HashSet values make re-adding the same name a no-op.
     */
    private final SetMultimap<Namespace, String> labels;
    private final Map<String, String> pageReferences;

    public TestSymbolProvider() {
        additionalFiles = MoreMaps.newCaseInsensitiveMap();
        additionalTypes = MoreMaps.newCaseInsensitiveMap();
        additionalTypes.putAll(BUILT_IN_TYPES);
        additionalSObjectTypes = MoreMaps.newCaseInsensitiveMap();
        labels = Multimaps.newSetMultimap(new HashMap<>(), HashSet::new);
        pageReferences = MoreMaps.newCaseInsensitiveMap();
    }

    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo referencingType, String fullName) {
        // A registered file wins over a type of the same name, and null comes back when neither
        // holds fullName.
        AdditionalFile file = additionalFiles.get(fullName);
        return file != null ? file.getType(symbols, fullName) : additionalTypes.get(fullName);
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace,
        String name) {
        return VF_COMPONENT_TYPES.get(DynamicTypeNameFactory.createVfComponentBytecodeName(namespace, name));
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo referencingType, Namespace namespace,
        String name) {
        return FLOW_INTERVIEW_TYPES.get(DynamicTypeNameFactory.createFlowInterviewBytecodeName(namespace, name));
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo referencingType, String name) {
        // orElse evaluates its argument eagerly, so additionalSObjectTypes is queried even on a
        // hit. The result is the fixed entry if present, otherwise the added one, otherwise null.
        return Optional.ofNullable(SOBJECT_TYPES.get(name))
            .orElse(additionalSObjectTypes.get(name));
    }

    @Override
    public TypeInfo getAggregateResultType(TypeInfo referencingType) {
        // Returns the same fixed sObject whatever the referencing type.
        return TestSObjectTypeInfos.AGGREGATE_RESULT;
    }

    @Override
    public String getPageReference(TypeInfo referencingType, String name) {
        return pageReferences.get(name);
    }

    @Override
    public boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name) {
        // A Guava multimap returns an empty set for an unknown key, so a namespace with no labels
        // yields false rather than failing.
        return labels.get(namespace).contains(name);
    }

    @Override
    public String getQuickAction(TypeInfo referencingType, String entity, String name) {
        return null;
    }

    public void addLabelField(Namespace namespace, String name) {
        labels.put(namespace, name);
    }

    public void addPageReference(String name, String value) {
        pageReferences.put(name, value);
    }

    public TestSymbolProvider addAdditionalFiles(SourceFile... additionalFiles) {
        for (SourceFile sourceFile : additionalFiles) {
            // Files are only wrapped here, not compiled. A later file with the same known name
            // replaces the earlier one, and an empty argument list changes nothing.
            this.additionalFiles.put(sourceFile.getKnownName(), new AdditionalFile(sourceFile));
        }
        return this;
    }

    public TestSymbolProvider addAdditionalTypes(TypeInfo... types) {
        for (TypeInfo type : types) {
            // Keyed by bytecode name, so a type with the bytecode name of a built-in replaces it
            // in this provider.
            additionalTypes.put(type.getBytecodeName(), type);
        }
        return this;
    }

    public TestSymbolProvider addAdditionalBuiltInSObjectTypes(SObjectTypeInfo... sObjectTypes) {
        for (SObjectTypeInfo sObjectType : sObjectTypes) {
            // Keyed by Apex name; names also present in SOBJECT_TYPES stay hidden behind the fixed
            // entry.
            additionalSObjectTypes.put(sObjectType.getApexName(), sObjectType);
        }
        return this;
    }

    /**
     * Defers compiling a registered source until its type is first requested, then keeps that
     * type.
     */
    private static class AdditionalFile {
        private final SourceFile sourceFile;
        private TypeInfo type;

        private AdditionalFile(SourceFile sourceFile) {
            this.sourceFile = sourceFile;
        }

        private TypeInfo getType(SymbolResolver symbols, /*lowercase*/String fullNameLower) {
            // Only a non-null result is cached, so a null from attachSource means the next lookup
            // calls it again.
            if (type == null) {
                // When the service is ApexCompiler, this parses the file, adds it to the running
                // compilation at the stage already reached, and returns the requested type.
                type = symbols.getCompilerService().attachSource(symbols, sourceFile, fullNameLower);
            }
            return type;
        }
    }
}
