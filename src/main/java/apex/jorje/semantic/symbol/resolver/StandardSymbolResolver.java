/*
 * Resolves type names for one compile, while variables and locals come from VariableResolver.
 * Batch types sit in a map keyed by lower-cased name. find falls back to the symbol provider, then
 * the scalar table for built-in names, then loading the outer type of an inner name.
 * lookupTypeInfo resolves plain names through the default resolution order, builds list, set and
 * map types from type arguments, wraps arrays in lists, and returns the unresolved type instead of
 * null.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The resolver of a compile: batch types first, then the symbol provider. */
public class StandardSymbolResolver extends VariableResolver {
    /**
     * find strips this prefix so the rest of the name can be looked up in the scalar table by Apex
     * name.
     */
    private static final String BUILT_IN = "com/salesforce/api/";
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final CompilerService compilerService;
    /**
     * Keys are lower-cased bytecode names, so lookups ignore case, and adding a type whose name
     * differs only in case replaces the earlier one.
     */
    private final Map<String, TypeInfo> types = new HashMap<>();

    public StandardSymbolResolver(SymbolProvider symbolProvider, AccessEvaluator accessEvaluator,
            CompilerService compilerService) {
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
        this.compilerService = compilerService;
    }

    @Override
    public void add(TypeInfo type) {
        types.put(type.getBytecodeName().toLowerCase(Locale.ROOT), type);
    }

    @Override
    public TypeInfo get(String bytecodeName) {
        return types.get(bytecodeName.toLowerCase(Locale.ROOT));
    }

    /** Finding an outer type attaches its source, which makes its inner types findable. */
    @Override
    public TypeInfo find(TypeInfo referencingType, String bytecodeName) {
        String name = bytecodeName.toLowerCase(Locale.ROOT);
        TypeInfo type = get(name);
        if (type == null) {
            type = symbolProvider.find(this, referencingType, name);
        }
        // This is reached only when both batch and provider miss; e.g. the prefix followed by
        // string looks up string in the scalar table.
        if (type == null && name.startsWith(BUILT_IN)) {
            // Scalars have no built-in entry of their own; this is how System.String resolves.
            type = TypeInfoTables.TYPES_BY_APEX_NAME.get(name.substring(BUILT_IN.length()));
        }
        // This is the index of the first '$'; a value above zero means an outer name precedes it,
        // e.g. outer$inner gives 5 and outer, and a$b$c gives just a. The retry runs only when the
        // outer type is not yet in the batch and a recursive find on that shorter name succeeds;
        // afterwards only the batch is read again.
        int inner = name.indexOf('$');
        if (type == null && inner > 0 && get(name.substring(0, inner)) == null
                && find(referencingType, name.substring(0, inner)) != null) {
            type = get(name);
        }
        return type;
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef) {
        // Each array nesting level wraps the type in a list, so Integer[][] becomes a list of
        // lists of Integer; a null result skips the loop.
        TypeInfo type = resolve(referencingType, typeRef);
        for (int i = 0; type != null && i < typeRef.getArrayNesting(); i++) {
            type = GenericTypeInfoFactory.createList(type);
        }
        // Null and any type flagged by the getIsDeprecatedVisitor visitor for the referencing type
        // both become the unresolved type, so callers never get null.
        return type != null && !type.accept(compilerService.getIsDeprecatedVisitor(referencingType)) ? type
                : UnresolvedTypeInfoFactory.get();
    }

    /** Ignores array dimensions; null when unresolved. */
    private TypeInfo resolve(TypeInfo referencingType, TypeRef typeRef) {
        List<String> parts = lowerCase(typeRef.getNames());
        // The collection candidate is the last part when the name has one part or is qualified by
        // System, e.g. System.Map gives map; Foo.List gives the empty string, which matches no
        // case below.
        String collection = parts.size() == 1 || parts.size() == 2 && "system".equals(parts.get(0))
                ? parts.get(parts.size() - 1) : "";
        if (typeRef.getTypeArguments().isEmpty()) {
            TypeInfo type = TypeNameResolutionOrders.DEFAULT.lookup(this, referencingType, parts);
            // A raw List, Set or Map is used only for a one-part name that no rule resolved; a
            // multi-part name returns what the order found, even null.
            if (type != null || parts.size() != 1) {
                return type;
            }
            return switch (collection) {
                case "list" -> TypeInfos.LIST;
                case "set" -> TypeInfos.SET;
                case "map" -> TypeInfos.MAP;
                default -> null;
            };
        }
        List<TypeInfo> types = Lists.newArrayList();
        for (TypeRef argument : typeRef.getTypeArguments()) {
            TypeInfo type = lookupTypeInfo(referencingType, argument);
            // lookupTypeInfo never returns null, and a single unresolved argument makes the whole
            // reference unresolved.
            if (!type.isResolved()) {
                return null;
            }
            types.add(type);
        }
        // The key joins the collection name and the argument count: List<Integer> gives list1 and
        // Map<String, Integer> gives map2, while List<A, B> gives list2 and a non-collection
        // generic gives a key with no case, both ending in null.
        return switch (collection + types.size()) {
            case "list1" -> GenericTypeInfoFactory.createList(types.get(0));
            case "set1" -> GenericTypeInfoFactory.createSet(types.get(0));
            case "map2" -> GenericTypeInfoFactory.createMap(types.get(0), types.get(1));
            default -> null;
        };
    }

    private static List<String> lowerCase(List<Identifier> names) {
        return Lists.transform(names, name -> name.getValue().toLowerCase(Locale.ROOT));
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names,
            ReferenceType referenceType) {
        // The resolution order is chosen by the reference type, unlike resolve, which always uses
        // the default order.
        TypeInfo type = TypeNameResolutionOrders.get(referenceType).lookup(this, referencingType, lowerCase(names));
        return type != null ? type : UnresolvedTypeInfoFactory.get();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    @Override
    public CompilerService getCompilerService() {
        return compilerService;
    }
}
