/*
 * Compiles sets of sources, each with its own namespace and version, and asserts which type names
 * resolve. namesResolve expects no errors for names of one to four parts: names qualified by
 * namespace, by outer class or by built-in prefixes such as System and Schema, plus inner types
 * inherited through a chain of subclasses. unknownAndVersionBoundNames compiles one body at an old
 * and at the current version, expecting System.Account to fail only at the current one, while Nope
 * and x.Dep fail at both. source attaches namespace and version, and compile runs all sources in
 * one ApexCompiler with fresh test collaborators.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Compile;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

/** Job C7: one- to four-part type names, with version bounds. */
public class TypeNameResolutionTest {
    @Test
    public void namesResolve() {
        // Kid and Sub come first: their headers use Base's inner type before Sub's parents are resolved.
        List<CodeUnit> units = compile(source("Kid", "public class Kid extends Sub { Nest k = new Nest(); }", "ns", Version.CURRENT),
            source("Sub", "public virtual class Sub extends Base { Nest m(Nest p) { ns.Base a; ns.Base.Nest b; return p; } }",
                "ns", Version.CURRENT),
            source("Base", "@Deprecated public virtual class Base { public class Nest { } Nest n; Base.Nest o; }", "ns",
                Version.CURRENT),
            source("Plain", "public class Plain { void m() { String a; System.String b; Integer c; Schema.Account d;"
                + " System.Exception e; System.ListException f; Exception g; Component.c.Panel h;"
                + " Flow.Interview.TestFlow i; Object o = (System.String) 'x'; Boolean j = o instanceof String;"
                + " System.Type k = System.String.class; a.m.M l; a.m.M.N m; a__m.M n; } }", "", Version.CURRENT),
            source("M", "global class M { global class N { } }", "a__m", Version.CURRENT));
        for (CodeUnit unit : units) {
            // The unit itself is the assertion message, so a failure shows which source broke;
            // Plain's a.m.M and a__m.M must both resolve to M.
            assertEquals(Compile.errors(unit), ImmutableList.of(), unit.toString());
        }
    }

    @Test
    public void unknownAndVersionBoundNames() {
        // Old and Cur get the same body, so any difference in their errors comes from version;
        // both names have three letters, so columns line up.
        String body = " { System.Account a; Nope b; x.Dep c; }";
        List<CodeUnit> units = compile(source("Old", "public class Old" + body, "", Version.V152),
            source("Cur", "public class Cur" + body, "", Version.CURRENT),
            source("Dep", "@Deprecated global class Dep { }", "x", Version.CURRENT));
        // At V152 System.Account is accepted, so only Nope and x.Dep fail.
        assertEquals(Compile.errors(units.get(0)), ImmutableList.of("1:38: Invalid type: Nope", "1:46: Invalid type: x.Dep"));
        assertEquals(Compile.errors(units.get(1)),
            ImmutableList.of("1:20: Invalid type: System.Account", "1:38: Invalid type: Nope", "1:46: Invalid type: x.Dep"));
    }

    private static SourceFile source(String name, String body, String namespace, Version version) {
        // Namespaces.parse turns the string into the namespace set on the file.
        return SourceFile.builder().setKnownName(name).setBody(body).setNamespace(Namespaces.parse(namespace))
            .setVersion(version).build();
    }

    private static List<CodeUnit> compile(SourceFile... sources) {
        // All sources compile together in one input, so cross-file names such as ns.Base resolve
        // among them.
        return ApexCompiler.builder().setInput(new CompilationInput(ImmutableList.copyOf(sources),
            new TestSymbolProvider(), new TestAccessEvaluator())).build().compile();
    }
}
