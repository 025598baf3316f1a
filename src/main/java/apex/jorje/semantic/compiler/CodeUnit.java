/*
 * Holds the compile state of one source file and moves it through the package-private stages
 * parse, createAst, resolveParents, resolveHeaders, validate and emit, in that order. parse keeps
 * the parsed unit only when no errors are recorded, and createAst builds the AST only from a
 * parsed unit. Every later stage skips its work without an AST, so a unit that fails to parse goes
 * no further. Errors from all stages gather in one Errors object, and emit runs only while it is
 * empty.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** One source being compiled; a unit that does not parse goes no further. */
public class CodeUnit {
    private final ParserEngine parser;
    private final SourceFile sourceFile;
    /**
     * Shared by all stages; each ValidationScope made below reports into this object.
     */
    private final Errors errors = new Errors();
    /**
     * Null when parsing recorded any error.
     */
    private CompilationUnit compilationUnit;
    /**
     * Null until createAst runs, and for good if parsing failed; every later stage checks it.
     */
    private Compilation node;
    private TypeInfo placeholderType;
    /**
     * Empty until validate collects the references.
     */
    private List<ExternalDependency> references = ImmutableList.of();

    public CodeUnit(ParserEngine parser, SourceFile sourceFile) {
        this.parser = parser;
        this.sourceFile = sourceFile;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }

    public Errors getErrors() {
        return errors;
    }

    // A unit that did not parse has an unresolved type named after its source.
    public TypeInfo getType() {
        if (node != null) {
            return node.getDefiningType();
        }
        // Created once and cached, so repeated calls return the same unresolved instance.
        if (placeholderType == null) {
            // A source known as Foo.cls gives an unresolved type named Foo.
            placeholderType = UnresolvedTypeInfoFactory.create(
                Files.getNameWithoutExtension(sourceFile.getKnownName()));
        }
        return placeholderType;
    }

    public Compilation getNode() {
        // With no AST this returns a new empty Compilation on each call: traversal, validation and
        // emission do nothing, its location is NONE, and its type is the placeholder from getType.
        return node != null ? node : new Compilation() {
            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {}

            @Override
            public void emit(Emitter emitter) {}

            @Override
            public Location getLoc() {
                return Locations.NONE;
            }

            @Override
            public TypeInfo getDefiningType() {
                return getType();
            }
        };
    }

    public CompilationOutput getOutput() {
        // Null when no AST exists.
        return node == null ? null : node.getOutput();
    }

    public List<ExternalDependency> getReferences() {
        return references;
    }

    public Set<TypeInfo> getReferencesForErrorPropagation() {
        // Maps each reference to its top-level type, dropping duplicates and keeping first-seen
        // order.
        Set<TypeInfo> types = references.stream().map(reference -> TypeInfoUtil.getTopLevel(reference.getTypeInfo()))
            .collect(Collectors.toCollection(LinkedHashSet::new));
        // Removes the unit's own type so a unit is never listed as depending on itself.
        types.remove(getType());
        return types;
    }

    public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        // Runs an extra visitor pass that reports into this unit's errors; skipped when there is
        // no AST.
        if (node != null) {
            node.traverse(visitor, new AdditionalPassScope(errors));
        }
    }

    void parse(CompilerContext context) {
        ParserEngine.Result result = parser.parse(sourceFile, context.getHiddenTokenBehavior());
        // Every parser error is recorded; any error, even one recorded earlier, throws away the
        // parsed unit.
        result.getErrors().forEach(errors::markInvalid);
        compilationUnit = errors.isEmpty() ? result.getUnit() : null;
    }

    void createAst(CompilerContext context) {
        if (compilationUnit != null) {
            // Builds the AST, then registers its types with the context's shared symbol resolver.
            node = AstNodes.get().create(sourceFile, compilationUnit);
            node.addTypes(context.getSymbolResolver());
        }
    }

    void resolveParents(CompilerContext context) {
        if (node != null) {
            // Each stage gets a new ValidationScope, so its node chain starts empty, but every
            // scope reports into the same errors.
            node.resolveParents(context.getSymbolResolver(), new ValidationScope(errors, context.getSymbolResolver()));
        }
    }

    void resolveHeaders(CompilerContext context) {
        if (node != null) {
            node.resolveHeaders(context.getSymbolResolver(), new ValidationScope(errors, context.getSymbolResolver()));
        }
    }

    void validate(CompilerContext context) {
        if (node != null) {
            node.validate(context.getSymbolResolver(), new ValidationScope(errors, context.getSymbolResolver()));
            // References are collected only after validation and only when an AST exists;
            // otherwise the list stays empty.
            references = ReferenceCollector.collect(sourceFile, node);
        }
    }

    void emit(CompilerContext context) {
        // Errors from any stage, validation included, stop emission.
        if (node != null && errors.isEmpty()) {
            Emitter emitter = context.getEmitter();
            // Emission may nest (source attached mid-emit); restore the outer unit.
            CodeUnit outer = emitter.getCodeUnit();
            emitter.setCodeUnit(this);
            try {
                node.emit(emitter);
            } finally {
                // Restored in finally so a failing emit does not leave this unit set on the shared
                // emitter.
                emitter.setCodeUnit(outer);
            }
        }
    }

    @Override
    public String toString() {
        return "CodeUnit(" + sourceFile.getKnownName() + ")";
    }
}
