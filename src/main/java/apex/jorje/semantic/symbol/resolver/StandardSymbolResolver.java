package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrder;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The resolver of a compile: the batch's types by lower-case bytecode name, the symbol provider
 * for the rest, type names through the resolution orders and variables through VariableResolver.
 */
public class StandardSymbolResolver implements SymbolResolver {
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final CompilerService compilerService;
    private final Map<String, TypeInfo> types = new HashMap<>();
    private final VariableResolver variableResolver = new VariableResolver(this);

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

    /**
     * An inner type the provider does not know by its own name is found once its outer type is,
     * since finding a source's outer type attaches the source.
     */
    @Override
    public TypeInfo find(TypeInfo referencingType, String bytecodeName) {
        String name = bytecodeName.toLowerCase(Locale.ROOT);
        TypeInfo type = get(name);
        if (type == null) {
            type = symbolProvider.find(this, referencingType, name);
        }
        int inner = name.indexOf('$');
        if (type == null && inner > 0 && get(name.substring(0, inner)) == null
                && find(referencingType, name.substring(0, inner)) != null) {
            type = get(name);
        }
        return type;
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef) {
        TypeInfo type = resolve(referencingType, typeRef);
        for (int i = 0; type != null && i < typeRef.getArrayNesting(); i++) {
            type = GenericTypeInfoFactory.createList(type);
        }
        return type != null ? type : UnresolvedTypeInfoFactory.get();
    }

    /**
     * The type a name stands for without its array dimensions, or null. List, Set and Map take
     * their type arguments (also written System.List ...); other names go through the rules.
     */
    private TypeInfo resolve(TypeInfo referencingType, TypeRef typeRef) {
        List<String> parts = Lists.transform(typeRef.getNames(), name -> name.getValue().toLowerCase(Locale.ROOT));
        String collection = parts.size() == 1 || parts.size() == 2 && "system".equals(parts.get(0))
                ? parts.get(parts.size() - 1) : "";
        List<TypeRef> arguments = typeRef.getTypeArguments();
        if (arguments.isEmpty()) {
            TypeInfo type = TypeNameResolutionOrders.DEFAULT.lookup(this, referencingType, parts);
            if (type == null && parts.size() == 1) {
                switch (collection) {
                    case "list":
                        return TypeInfos.LIST;
                    case "set":
                        return TypeInfos.SET;
                    case "map":
                        return TypeInfos.MAP;
                    default:
                        return null;
                }
            }
            return type;
        }
        List<TypeInfo> types = Lists.newArrayList();
        for (TypeRef argument : arguments) {
            TypeInfo type = lookupTypeInfo(referencingType, argument);
            if (!type.isResolved()) {
                return null;
            }
            types.add(type);
        }
        switch (collection + types.size()) {
            case "list1":
                return GenericTypeInfoFactory.createList(types.get(0));
            case "set1":
                return GenericTypeInfoFactory.createSet(types.get(0));
            case "map2":
                return GenericTypeInfoFactory.createMap(types.get(0), types.get(1));
            default:
                return null;
        }
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names,
            ReferenceType referenceType) {
        TypeNameResolutionOrder order = TypeNameResolutionOrders.get(referenceType);
        TypeInfo type = order.lookup(this, referencingType,
                Lists.transform(names, name -> name.getValue().toLowerCase(Locale.ROOT)));
        return type != null ? type : UnresolvedTypeInfoFactory.get();
    }

    @Override
    public List<Variable> lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo startType, List<Identifier> names) {
        return variableResolver.lookup(referencingType, context, startType, names);
    }

    @Override
    public Variable lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo type, Identifier name) {
        return variableResolver.lookup(referencingType, context, type, name);
    }

    @Override
    public VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType,
            ReferenceType referenceType, List<Identifier> names) {
        return variableResolver.lookupStatic(referencingType, referenceType, names);
    }

    @Override
    public void pushLocalScope() {
        variableResolver.pushScope();
    }

    @Override
    public void popLocalScope() {
        variableResolver.popScope();
    }

    @Override
    public boolean declareLocal(LocalInfo local) {
        return variableResolver.declare(local);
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
