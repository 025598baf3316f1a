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

/**
 * Resolves type names and variables for the units of one compile. Lookups by bytecode name ignore
 * case. Locals live here, in scopes that blocks open and close while they are validated.
 */
public interface SymbolResolver {
    /** Adds a type of the batch being compiled, which get finds by bytecode name. */
    void add(TypeInfo type);

    TypeInfo get(String bytecodeName);

    /** The type with this bytecode name from the batch or else the symbol provider, or null. */
    TypeInfo find(TypeInfo referencingType, String bytecodeName);

    /** The type a written type name (or dotted names) stands for; unresolved when none. */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef);

    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType referenceType);

    /**
     * The variables of a leading run of names: the first found after the context (a local, a field
     * of referencingType, or a field of startType), each next one a field of the one before. Empty
     * when the first name is no variable.
     */
    List<Variable> lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType, IdentifierContext context,
            TypeInfo startType, List<Identifier> names);

    Variable lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType, IdentifierContext context,
            TypeInfo type, Identifier name);

    /** Names that start with a type name followed by static variables. */
    VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            List<Identifier> names);

    void pushLocalScope();

    void popLocalScope();

    /**
     * Declares a local in the innermost scope; false when a visible local of the method already has
     * the name.
     */
    boolean declareLocal(LocalInfo local);

    AccessEvaluator getAccessEvaluator();

    SymbolProvider getSymbolProvider();

    CompilerService getCompilerService();
}
