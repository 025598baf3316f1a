/*
 * Compiles class A, which calls B.twice, while B is supplied only as an additional file on the
 * symbol provider, and checks that B then gets compiled alongside A. compileUsingB builds this
 * pair with a chosen body for twice and returns the compiler after compile, so tests read its code
 * units and references afterward. The tests cover a clean build with one recorded method
 * reference, an error in B reaching A only once ErrorPropagator runs, and PrintVisitor rendering a
 * method body onto a StackScope.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.ReferenceInfo;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Map;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

/** Jobs C10, C11: sources on demand, error propagation, references, printing. */
public class SourcesOnDemandTest {
    private static ApexCompiler compileUsingB(String twiceBody) {
        // B is not among the compiler's inputs; it reaches the compiler only through the provider.
        TestSymbolProvider provider = new TestSymbolProvider().addAdditionalFiles(
            Compile.source("B", "public class B { public static Integer twice(Integer v) { " + twiceBody + " } }"));
        ApexCompiler compiler = Compile.compiler(provider, new TestAccessEvaluator(),
            "A", "public class A {\n    Integer run() {\n        return B.twice(3);\n    }\n}");
        compiler.compile();
        return compiler;
    }

    @Test
    public void additionalFileIsCompiledWhenUsedAndReferenced() {
        ApexCompiler compiler = compileUsingB("return v * 2;");
        List<CodeUnit> units = compiler.getCodeUnits();
        // Index 1 holds B, as the type-identity check below assumes.
        assertEquals(units.size(), 2);
        for (CodeUnit unit : units) {
            assertEquals(Compile.errors(unit), ImmutableList.of());
            assertEquals(unit.getOutput().getAllOutputs().size(), 1);
        }
        Map.Entry<String, List<ExternalDependency>> references = Iterables.getOnlyElement(
            compiler.getReferences().entrySet());
        assertEquals(references.getKey(), "A");
        ExternalDependency use = Iterables.getOnlyElement(references.getValue());
        assertSame(use.getTypeInfo(), units.get(1).getType());
        // Eight spaces and 'return ' fill columns 1 to 15 and 'B.' fills 16 and 17, so 3:18 points
        // at twice.
        assertEquals(use.getLoc().getLine() + ":" + use.getLoc().getColumn(), "3:18");
        assertEquals(use.getReferenceInfo(), ReferenceInfo.create(ReferenceInfo.Kind.METHOD, "twice"));
        // A second compile with another body for twice yields a separate B type, yet the hash must
        // match the first reference.
        assertEquals(ExternalDependency.create(compileUsingB("return v;").getCodeUnits().get(1).getType(),
            use.getLoc(), use.getReferenceInfo()).hashCode(), use.hashCode());
    }

    @Test
    public void errorInAdditionalFilePropagatesToItsUser() {
        ApexCompiler compiler = compileUsingB("return w * 2;");
        CodeUnit a = compiler.getCodeUnits().get(0);
        assertEquals(Compile.errors(a), ImmutableList.of());
        // Errors in B stay off A until propagation runs; afterward A holds one error at 0:0
        // quoting B's message.
        ErrorPropagator.get().propagateErrors(compiler.getCodeUnits());
        assertEquals(Compile.errors(a), ImmutableList.of(
            "0:0: Dependent class is invalid and needs recompilation:\n Class B : Variable does not exist: w"));
        CompilationException thrown = expectThrows(CompilationException.class, compiler::throwErrorsIfAny);
        // throwErrorsIfAny must throw the very exception stored first on A.
        assertSame(thrown, a.getErrors().getFirst());
    }

    @Test
    public void printVisitorPrintsAMethodBody() {
        CodeUnit unit = Compile.units("P", "public class P { void m(Integer n) {"
            + " Integer x = 1 + n; if (x > 2) { return; } String s = 'a'; if (x < 0) { x--; } else { s.length(); } } }")
            .get(0);
        StackScope<String> printed = new StackScope<>();
        // The visitor pushes printed text onto the scope; after the traversal exactly one string
        // remains, the method body.
        unit.getNode().traverse(PrintVisitor.get(), printed);
        // After an if without else, its closing brace runs straight into the next statement, as in
        // '}String s'.
        assertEquals(printed.pop(), "{\nInteger x = 1 + n;\nif (x > 2) {\nreturn;\n}"
            + "String s = 'a';\nif (x < 0) {\nx--;\n} else {\ns.length();\n}}");
        assertTrue(printed.isEmpty());
    }
}
