/*
 * Resolves Apex type names for the compiler, first from fixed special cases and a shared type
 * cache, then from the Apex index, where entries are wrapped as virtual standard or SObject type
 * infos. find and getSObjectType both take the index's read lock and share
 * getTypeIdDependentOnNamespace, which tries the bare name before the name prefixed with the
 * referencing type's namespace. SObject types built from the index are kept in a per-instance
 * case-insensitive map, and invalidate and invalidateAll clear it together with the shared cache.
 * VF component and flow interview lookups use only fixed tables built from the test type info
 * classes, and SObject lookups can also fall back to such a table.
 */
package apex.jorje.lsp.impl.symbols;

import static apex.jorje.semantic.common.TestSObjectTypeInfos.*;

import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.symbols.CachingSymbolProvider;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.index.symbol.VirtualSObjectTypeInfo;
import apex.jorje.lsp.impl.index.symbol.VirtualStandardTypeInfo;
import apex.jorje.lsp.impl.utils.TypeInfoCache;
import apex.jorje.semantic.common.TestFlowInterviewTypeInfos;
import apex.jorje.semantic.common.TestSObjectTypeInfos;
import apex.jorje.semantic.common.TestVfTypeInfos;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MoreMaps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.eclipse.jdt.internal.core.nd.IReader;

@Singleton
public class ApexSymbolProvider implements CachingSymbolProvider {
    // Flow interview types keyed by their bytecode name
    private static final Map<String, TypeInfo> FLOW_INTERVIEW_TYPES = TypeInfoTables.bytecodeNameMap(TestFlowInterviewTypeInfos.class, TypeInfo.class);

    /**
     * Fixed SObject types keyed by Apex name without regard to case; getSObjectType reads this
     * only after availableSObjectTypes misses, and a hit here means the index is not consulted for
     * that name.
     */
    private static final Map<String, SObjectTypeInfo> SOBJECT_TYPES = 
    MoreMaps.toImmutableCaseInsensitiveMap(
        ImmutableMap.<String, SObjectTypeInfo>builder()
        .put(ACCOUNT.getApexName(), ACCOUNT)
        .put(AGGREGATE_RESULT.getApexName(), AGGREGATE_RESULT)
        .put(USER.getApexName(), USER)
        .put(BUSINESS_HOURS.getApexName(), BUSINESS_HOURS)
        .put(USER_PREFERENCE.getApexName(), USER_PREFERENCE)
        .put(USER_PROFILE_FEED.getApexName(), USER_PROFILE_FEED)
        .put(OPPORTUNITY.getApexName(), OPPORTUNITY)
        .put(CASE.getApexName(), CASE)
        .put(NAME.getApexName(), NAME)
        .put(CONTACT.getApexName(), CONTACT)
        .put(KNOWLEDGE_ARTICLE_VERSION.getApexName(), KNOWLEDGE_ARTICLE_VERSION)
        .put(LEAD.getApexName(), LEAD)
        .build()
    );
    
    // Visualforce component types keyed by their bytecode name
    private static final Map<String, TypeInfo> VF_COMPONENT_TYPES = TypeInfoTables.bytecodeNameMap(TestVfTypeInfos.class, TypeInfo.class);

    /**
     * SObject types resolved from the index, keyed without regard to case; written by find and
     * getSObjectType and emptied by invalidate and invalidateAll.
     */
    private final Map<String, SObjectTypeInfo> availableSObjectTypes;
    /**
     * Label names per namespace, read by hasLabelField; a namespace with no entries yields an
     * empty set, so the answer is false rather than an error.
     */
    private final SetMultimap<Namespace, String> labels;
    /**
     * Page reference names matched without regard to case; getPageReference returns null for a
     * name not present.
     */
    private final Map<String, String> pageReferences;
    /**
     * Held as a Provider so the index is fetched at each lookup rather than once at construction.
     */
    private final Provider<ApexIndex> apexIndexProvider;
    private final ApexCompilerService compilerService;

    @Inject
    public ApexSymbolProvider(
            Provider<ApexIndex> apexIndexProvider,
            ApexCompilerService compilerService) {
        this.apexIndexProvider = apexIndexProvider;
        this.compilerService = compilerService;
        // Case-insensitive so that "Account" and "account" share one entry, whichever of find or
        // getSObjectType stored it.
        this.availableSObjectTypes = MoreMaps.newCaseInsensitiveMap();

        this.labels = Multimaps.newSetMultimap(new HashMap<>(), HashSet::new);
        this.pageReferences = MoreMaps.newCaseInsensitiveMap();
    }

    @Override
    @Nullable
    public TypeInfo find(
            SymbolResolver symbols,
            TypeInfo referencingType,
            String fullName) {
        // The slash form is kept for the excluded-package checks below, while every later lookup
        // uses the dotted form.
        String fullNameLower = fullName.toLowerCase();
        // For example "System/Exception" becomes "system.exception" and "Outer$Inner" becomes
        // "outer.inner".
        String apexName = fullNameLower.replaceAll("/", ".").replaceAll("\\$", "."); // e.g. java/lang/string -> java.lang.string

        // Do not retrieve Java types
        if (fullNameLower.startsWith("java/") ||
                fullNameLower.startsWith("com/salesforce/") ||
                fullNameLower.startsWith("com/force/")) {
            // Names under these packages resolve to null before any cache or index lookup.
            return null;
        }

        // Catch blocks need the base exception
        if (apexName.equals("system.exception")) {
            // Checked before the cache, so this name maps to the built-in exception type whatever
            // the cache or index holds.
            return TypeInfos.EXCEPTION;
        }

        // A hit in the shared cache returns without touching the index or its lock.
        TypeInfo typeInfo = TypeInfoCache.getTypeInfo(apexName);
        if (typeInfo != null) {
            return typeInfo;
        }

        ApexIndex apexIndex = apexIndexProvider.get();
        // try-with-resources releases the read lock on every return path, and the lock covers both
        // the id lookup and building the type info from it.
        try (IReader readLock = apexIndex.getNd().acquireReadLock()) {

            ApexTypeId typeId = getTypeIdDependentOnNamespace(apexName, referencingType, apexIndex);

            // A null id, or an id with no type, means the index does not know the name, so find
            // reports it unresolved.
            if (typeId == null || typeId.getType() == null) {
                return null;
            }

            // Non-SObject types are built anew on each call and are not stored here; only SObject
            // types go into availableSObjectTypes.
            if (!typeId.getType().isSObject()) {
                return new VirtualStandardTypeInfo.Builder(symbols, apexIndexProvider)
                        .setApexTypeId(typeId)
                        .buildResolved();
            }

            SObjectTypeInfo sObjectType = new VirtualSObjectTypeInfo.Builder(symbols, apexIndexProvider)
                    .setApexTypeId(typeId)
                    .buildResolved();
            // Stored under the lowercased dotted name, so a later getSObjectType or invalidate
            // with that name in any case finds it.
            availableSObjectTypes.put(apexName, sObjectType);
            return sObjectType;
        }
    }

    /**
     * Tries to get the typeID by first trying it without the namespace in front.
     * And if it doesn't find it, it adds on the referencingType's namespace and searches again.
     *
     * @param apexName String apex name, ex: "Accounts"
     * @param referencingType typeInfo of the type calling it ex:  "systemInfo"
     * @param apexIndex  apexindex being searched
     * @return typeID of the current type
     */
    private ApexTypeId getTypeIdDependentOnNamespace(String apexName, TypeInfo referencingType, ApexIndex apexIndex) {
        // try it without a namespace in front of type
        ApexTypeId typeId = apexIndex.findExactTypeId(apexName);

        // if it didn't find typeID, add on referencing type's namespace
        if (typeId == null && referencingType != null) {
            // For example, with namespace "ns" and name "foo" the second lookup is "ns__foo"; it
            // runs only when the bare name misses and a referencing type was given.
            typeId = apexIndex.findExactTypeId(String.join("__", referencingType.getNamespace().toString(), apexName));
        }

        return typeId;
    }

    @Override
    public TypeInfo getVfComponentType(
            SymbolResolver symbols,
            TypeInfo referencingType,
            Namespace namespace,
            String name) {
        // Returns null when the built bytecode name is not in the fixed VF table; the resolver and
        // referencing type play no part.
        return VF_COMPONENT_TYPES.get(DynamicTypeNameFactory.createVfComponentBytecodeName(namespace, name));
    }

    @Override
    public TypeInfo getFlowInterviewType(
            SymbolResolver symbols,
            TypeInfo referencingType,
            Namespace namespace,
            String name) {
        // Same lookup as for VF components, but against the fixed flow interview table.
        return FLOW_INTERVIEW_TYPES.get(DynamicTypeNameFactory.createFlowInterviewBytecodeName(namespace, name));
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo referencingType, String name) {
        // The instance cache wins over the fixed table; a hit in either skips the index entirely.
        SObjectTypeInfo type = Optional.ofNullable(availableSObjectTypes.get(name)).orElse(SOBJECT_TYPES.get(name));
        if (type == null) {
            ApexIndex apexIndex = apexIndexProvider.get();

            try (IReader readLock = apexIndex.getNd().acquireReadLock()) {

                ApexTypeId typeId = getTypeIdDependentOnNamespace(name, referencingType, apexIndex);

                // An index entry that is not an SObject is ignored, so such a name still yields
                // null here.
                if (typeId != null && typeId.getType() != null && typeId.getType().isSObject()) {
                    // No resolver is passed to this method, so the compiler service's resolver
                    // builds the type.
                    type = new VirtualSObjectTypeInfo.Builder(compilerService.getSymbolResolver(), apexIndexProvider)
                            .setApexTypeId(typeId)
                            .buildResolved();
                    availableSObjectTypes.put(name, type);
                }
            }
        }
        return type;
    }

    @Override
    public TypeInfo getAggregateResultType(TypeInfo referencingType) {
        // Always the fixed AggregateResult type, whatever the referencing type.
        return TestSObjectTypeInfos.AGGREGATE_RESULT;
    }

    @Override
    public String getPageReference(TypeInfo referencingType, String name) {
        // no namespace
        return pageReferences.get(name);
    }

    @Override
    public boolean hasLabelField(TypeInfo referencingType, Namespace namespace, String name) {
        return labels.get(namespace).contains(name);
    }

    @Override
    public String getQuickAction(TypeInfo referencingType, String entity, String name) {
        return null;
    }

    @Override
    public void invalidate(String lowerCaseApexName) {
        // find queries the shared cache with lowercased dotted names, so the key should take that
        // form to drop the same entry from both caches.
        TypeInfoCache.invalidate(lowerCaseApexName);
        availableSObjectTypes.remove(lowerCaseApexName);
    }

    @Override
    public void invalidateAll() {
        TypeInfoCache.invalidateAll();
        availableSObjectTypes.clear();
    }

    @VisibleForTesting
    public Map<String, TypeInfo> getUserDefinedTypes() {
        return TypeInfoCache.getUserDefinedTypes();
    }

    @VisibleForTesting
    Map<String, TypeInfo> getBuiltInTypes() {
        return TypeInfoCache.getBuiltInTypes();
    }
}
