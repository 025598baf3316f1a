package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.Map;

/** What the compiler offers the code it compiles. */
public interface CompilerService {
    TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit);

    // Compiles a further source up to the stage the batch reached and returns the type asked for.
    TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower);

    /**
     * Keyed by an Equivalence wrapper, so lookups use that equivalence rather than
     * TypeInfo.equals.
     */
    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics();

    /**
     * A separate table from the one above, for query result lists.
     */
    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList();

    TypeInfoVisitor<Boolean> getWebServiceVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor();

    TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(TypeInfo type);

    CodeUnit getCodeUnit(TypeInfo typeInfo);
}
