/*
 * Drives compilation of a CompilationInput. compile wraps each source file in a CodeUnit, hands
 * them to a CompilerStageProcessor and advances them to the requested stage, keeping them in
 * allUnits. While that runs, lookups can add units through attachSource and attachCodeUnit, which
 * append to the same list; attachSource also brings its unit to the stage already reached. The
 * instance also serves per-compilation state through CompilerService: canonical generic tables and
 * cached type visitors. Error, unit and reference queries read allUnits, so they depend on compile
 * having run.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.modifier.rule.IsTypeDeprecated;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Equivalence;
import com.google.common.collect.MoreLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ApexCompiler implements Compiler, CompilerService {
    private final CompilationInput input;
    /**
     * Parses the input's own sources; attached sources use additionalParser. The builder sets both
     * to the same named parser, and setParserType changes only this one.
     */
    private final ParserEngine originalParser;
    private final ParserEngine additionalParser;
    private final CompilerContext compilerContext;
    private final CompilerStageProcessor processor;
    /**
     * Handed out as is by its getter, so every caller reads and fills the same map for this
     * compilation; the same holds for the next map.
     */
    private final Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> canonicalGenerics;
    private final Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> canonicalGenericsForQueryResultList;
    private final TypeInfoVisitor<Boolean> webServiceVisitor;
    private final TypeInfoVisitor<Boolean> remoteActionParameterVisitor;
    private final TypeInfoVisitor<Boolean> remoteActionReturnVisitor;
    /**
     * Filled lazily, one deprecation visitor per namespace.
     */
    private final Map<Namespace, TypeInfoVisitor<Boolean>> isDeprecatedVisitors;
    private final ParserEngine.HiddenTokenBehavior hiddenTokenBehavior;
    private final ValidationSettings validationSettings;
    /**
     * Null until compile. After that it holds the input units in source order, followed by units
     * attached later in the order they arrived.
     */
    private List<CodeUnit> allUnits;

    private ApexCompiler(Builder builder) {
        this.input = builder.input;
        this.originalParser = builder.parser;
        this.additionalParser = builder.additionalParser;
        this.hiddenTokenBehavior = builder.hiddenTokenBehavior;
        this.validationSettings = builder.validationSettings;
        this.canonicalGenerics = new HashMap<>();
        this.canonicalGenericsForQueryResultList = new HashMap<>();
        this.webServiceVisitor = WebServiceContextRule.createVisitor();
        this.remoteActionParameterVisitor = RemoteActionContextRule.createParameterVisitor(input.getAccessEvaluator());
        this.remoteActionReturnVisitor = RemoteActionContextRule.createReturnVisitor(input.getAccessEvaluator());
        // The context is created from this compiler before the processor, because the processor is
        // built from the context.
        this.compilerContext = new CompilerContext(this);
        this.processor = new CompilerStageProcessor(compilerContext);
        this.isDeprecatedVisitors = new HashMap<>();
    }

    public static Builder builder() {
        return new Builder();
    }

    public CompilationInput getInput() {
        return input;
    }

    public CompilerContext getCompilerContext() {
        return compilerContext;
    }

    @Override
    public List<CodeUnit>  compile() {
        return compile(CompilerStage.EMIT);
    }

    public List<CodeUnit> compile(CompilerStage stage) {
        // With assertions enabled, this allows only one compile per instance.
        assert allUnits == null;
        allUnits = new ArrayList<>(input.getSourceFiles().size());
        for (SourceFile sourceFile : input.getSourceFiles()) {
            allUnits.add(new CodeUnit(originalParser, sourceFile));
        }
        processor.addUnits(allUnits);
        // Units attached during this call are appended to allUnits, which is why the same list is
        // returned afterwards.
        processor.processToStage(stage);
        compilerContext.getEmitter().assertEmpty();
        return allUnits;
    }

    @Override
    public TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit) {
        // Unlike attachSource, this unit is not given to the processor. Its type and each inner
        // output's type are registered with the resolver so nested types resolve too.
        allUnits.add(codeUnit);
        symbolResolver.add(codeUnit.getType());
        // Nested types should be available as well
        for (CompilationOutput innerOutput : codeUnit.getOutput().getInnerOutputs().values()) {
            symbolResolver.add(innerOutput.getType());
        }
        return codeUnit.getType();
    }

    @Override
    public TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile sourceFile, /*lowercase*/String fullNameLower) {
        CodeUnit newCodeUnit = new CodeUnit(additionalParser, sourceFile);
        allUnits.add(newCodeUnit);
        processor.addUnit(newCodeUnit);
        // The stage is read after the unit is added, and processing to that stage advances the new
        // unit alone to where the others already are.
        CompilerStage currentStage = processor.getCurrentStage();
        // Bring the new unit up to the stage the other units are already at
        processor.processToStage(currentStage);
        // Errors from a late unit are spread to units that reference it only once compilation has
        // reached EMIT and every unit has emitted.
        if (currentStage == CompilerStage.EMIT && processor.allUnitsEmitted()) {
            ErrorPropagator.get().propagateErrors(allUnits);
        }
        // A name containing '$' is resolved through the resolver: "a$b" returns
        // symbolResolver.get("a$b"), while "a" returns the new unit's own type.
        return fullNameLower.lastIndexOf('$') == -1
            ? newCodeUnit.getType()
            : symbolResolver.get(fullNameLower);
    }

    @Override
    public Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics() {
        return canonicalGenerics;
    }

    @Override
    public Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList() {
        return canonicalGenericsForQueryResultList;
    }

    @Override
    public TypeInfoVisitor<Boolean> getWebServiceVisitor() {
        return webServiceVisitor;
    }

    @Override
    public TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor() {
        return remoteActionParameterVisitor;
    }

    @Override
    public TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor() {
        return remoteActionReturnVisitor;
    }

    @Override
    public TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(TypeInfo type) {
        // Creates an IsTypeDeprecated for a namespace on first request and reuses it for every
        // later type in that namespace.
        return isDeprecatedVisitors.computeIfAbsent(type.getNamespace(), namespace -> new IsTypeDeprecated(namespace));
    }

    @SfdcCalled
    @Override
    public CodeUnit getCodeUnit(TypeInfo typeInfo) {
        // Nested types map to their top-level type, which is matched by identity in a linear scan;
        // null comes back when no unit holds it.
        TypeInfo topLevelType = TypeInfoUtil.getTopLevel(typeInfo);
        for (CodeUnit unit : allUnits) {
            if (unit.getType() == topLevelType) {
                return unit;
            }
        }
        return null;
    }

    @SfdcCalled
    public List<CodeUnit> getCodeUnits() {
        return allUnits;
    }

    public List<CompilationOutput> compileThrowErrors() {
        List<CodeUnit> units = compile();
        // Outputs are returned only when no unit has errors; otherwise the first error is thrown.
        throwErrorsIfAny();
        return units.stream().map(CodeUnit::getOutput).collect(
            MoreLists.toImmutableList(units.size()));
    }

    public List<CompilationException> getErrors() {
        // The total is used only to size the result. For units with 2 and 3 errors the size is 5
        // and errors keep unit order; with no units reduce is empty and orElse gives 0.
        int size = allUnits.stream().mapToInt(unit -> unit.getErrors().get().size()).reduce((x, y) -> x + y).orElse(0);
        return allUnits.stream().map(unit -> unit.getErrors().get()).flatMap(Collection::stream)
            .collect(MoreLists.toImmutableList(size));
    }

    @SfdcCalled
    public void throwErrorsIfAny() {
        List<CompilationException> errors = getErrors();
        if (!errors.isEmpty()) {
            // Only the first error is thrown; the rest stay available through getErrors.
            throw errors.get(0);
        }
    }

    public Map<String, List<ExternalDependency>> getReferences() {
        // Units without references are left out. Collectors.toMap throws IllegalStateException if
        // two kept units share an Apex name.
        return allUnits.stream()
            .filter(unit -> !(unit.getReferences().isEmpty()))
            .collect(Collectors.toMap(
                unit -> unit.getType().getApexName(),
                CodeUnit::getReferences
            ));
    }

    ParserEngine.HiddenTokenBehavior getHiddenTokenBehavior() {
        return hiddenTokenBehavior;
    }

    ValidationSettings getValidationSettings() {
        return validationSettings;
    }

    public static class Builder {
        private final ParserEngine additionalParser;
        private CompilationInput input;
        private ParserEngine parser;
        private ParserEngine.HiddenTokenBehavior hiddenTokenBehavior;
        private ValidationSettings validationSettings;

        private Builder() {
            // Both parsers start as the named parser; hidden tokens are ignored and server compile
            // settings apply unless changed.
            parser = additionalParser = ParserEngine.get(ParserEngine.Type.NAMED);
            hiddenTokenBehavior = ParserEngine.HiddenTokenBehavior.IGNORE;
            validationSettings = ValidationSettings.getServerCompileSettings();
        }

        public ApexCompiler build() {
            // Checked only when assertions are enabled.
            assert input != null
                : "Cannot build compiler without inputs";
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilationInput input) {
            this.input = input;
            return this;
        }

        public Builder setParserType(ParserEngine.Type parserType) {
            // Affects only the parser for input sources, not the one used by attachSource.
            this.parser = ParserEngine.get(parserType);
            return this;
        }

        public Builder setHiddenTokenBehavior(ParserEngine.HiddenTokenBehavior hiddenTokenBehavior) {
            this.hiddenTokenBehavior = hiddenTokenBehavior;
            return this;
        }

        public Builder setValidationSettings(ValidationSettings validationSettings) {
            this.validationSettings = validationSettings;
            return this;
        }
    }
}
