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
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/** Resolves type names and variables (and holds locals) for one compile; bytecode names ignore case. */
public interface SymbolResolver {
    /**
     * In StandardSymbolResolver, a later type whose bytecode name matches ignoring case replaces
     * the earlier one.
     */
    void add(TypeInfo type);

    /**
     * Looks only at types added to this resolver and never asks the symbol provider.
     */
    TypeInfo get(String bytecodeName);

    /** From the batch, else the symbol provider; or null. */
    TypeInfo find(TypeInfo referencingType, String bytecodeName);

    /**
     * Array dimensions become nested lists. In StandardSymbolResolver the result is never null.
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef);

    /**
     * The reference type selects the rule order used for the names.
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType referenceType);

    /** Leading names as variables, each a field of the one before; empty when the first is none. */
    List<Variable> lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType, IdentifierContext context,
            TypeInfo startType, List<Identifier> names);

    /**
     * The context picks the lookup: none means locals then fields, static means static fields, and
     * anything else means instance fields. Returns null when nothing matches.
     */
    Variable lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType, IdentifierContext context,
            TypeInfo type, Identifier name);

    /** Names that start with a type name followed by static variables. */
    VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            List<Identifier> names);

    /**
     * Each push must be matched by one pop; declareLocal needs at least one open scope.
     */
    void pushLocalScope();

    void popLocalScope();

    /** False when a visible local already has the name. */
    boolean declareLocal(LocalInfo local);

    AccessEvaluator getAccessEvaluator();

    SymbolProvider getSymbolProvider();

    CompilerService getCompilerService();
}
