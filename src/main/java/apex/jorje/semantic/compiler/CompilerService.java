package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.Map;

/**
 * What the compiler offers to the code it is compiling (resolvers, rules, symbol providers):
 * adding units while compiling, shared caches and shared visitors.
 */
public interface CompilerService {
    /**
     * Adds an already compiled unit to the batch and its types to the resolver.
     */
    TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit);

    /**
     * Compiles a further source up to the stage the batch reached and returns the type asked for.
     */
    TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower);

    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics();

    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList();

    TypeInfoVisitor<Boolean> getWebServiceVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor();

    TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(TypeInfo type);

    /**
     * The unit defining the type (or its top-level type), or null.
     */
    CodeUnit getCodeUnit(TypeInfo typeInfo);
}
