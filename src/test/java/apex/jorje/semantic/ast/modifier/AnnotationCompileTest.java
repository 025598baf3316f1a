/*
 * Checks how annotations and modifiers compile: which ones reach the bytecode as a visible
 * annotation on each method, which misuses are reported, and how the API version and an org
 * permission change the accepted properties and defaults.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Compile;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

/** Job C6: annotations and modifiers. */
public class AnnotationCompileTest {
    @Test
    public void visibleAnnotationsAreEmittedOnTheirMethods() throws Exception {
        // Job implements Schedulable, so @ReadOnly on execute is allowed and the unit must compile
        // without errors.
        CodeUnit unit = Compile.units("Job", "global class Job implements Schedulable {\n"
            + "    @AuraEnabled public static String hello() { return 'hi'; }\n"
            + "    @ReadOnly @RemoteAction global static void m(String s) {}\n"
            + "    @TestVisible private void hidden() {}\n"
            + "    @ReadOnly public void execute(SchedulableContext sc) {}\n"
            + "}").get(0);
        assertEquals(Compile.errors(unit), ImmutableList.of());
        ClassNode node = Compile.verified(unit.getOutput().getBytes());
        // ASM stores annotation values as alternating name and value entries, so modifiers and
        // annotations appear as names, each paired with true.
        assertEquals(elements(node, "hello"), "[public, true, static, true, AuraEnabled, true]");
        assertEquals(elements(node, "m"), "[global, true, static, true, ReadOnly, true, RemoteAction, true]");
        // @TestVisible leaves no entry; only the private modifier is recorded.
        assertEquals(elements(node, "hidden"), "[private, true]");
    }

    @Test
    public void badAnnotationsAndPropertiesReportTheirRule() {
        // Bad is Schedulable and declares execute without @ReadOnly, so the @ReadOnly on f is the
        // one expected to fail.
        List<CodeUnit> units = Compile.units("Bad", "public class Bad implements Schedulable {\n"
            + "    @NoSuchThing public void a() {}\n"
            + "    @JsonAccess(serializable='sometimes') public class B {}\n"
            + "    @Future(delay=5) public static void c() {}\n"
            + "    @ReadOnly public void f() {}\n"
            + "    public void execute(SchedulableContext sc) {}\n"
            + "    webService static Map<String, Integer> w() { return null; }\n"
            + "    @RemoteAction static void r(Schedulable s) {}\n"
            + "}", "Rest", "@RestResource public class Rest {}");
        assertEquals(Compile.errors(units.get(0)), ImmutableList.of(
            "3:17: Invalid value sometimes for the property serializable of the annotation JsonAccess",
            "2:5: Invalid annotation: NoSuchThing",
            "4:13: Unsupported property delay for the annotation Future",
            "5:27: @ReadOnly is only allowed on the execute(SchedulableContext) method of a Schedulable class",
            "7:44: Invalid type for webService", "8:31: Invalid type for @RemoteAction"));
        assertEquals(Compile.errors(units.get(1)), ImmutableList.of("1:1: Missing required property: urlMapping"));
    }

    @Test
    public void versionsAndPermissionsGateProperties() throws Exception {
        String test = "public class Gated {\n    @IsTest static void t() {}\n";
        // Each gated method needs something the old setup lacks: scope needs API 55.0, and limits
        // needs the FUTURE_LIMITS permission.
        String gated = test + "    @AuraEnabled(scope='global') public static void a() {}\n"
            + "    @Future(limits='2xHeap') public static void b() {}\n}";
        assertEquals(Compile.errors(compile(gated, Version.V236, false)), ImmutableList.of(
            "3:18: The property scope of the annotation AuraEnabled requires API version 55.0 or later",
            "4:13: Unsupported property limits for the annotation Future"));
        CodeUnit current = compile(gated, Version.CURRENT, true);
        // With the current version and the permission granted, both properties are accepted.
        assertEquals(Compile.errors(current), ImmutableList.of());
        // At the current version, @IsTest records SeeAllData as false.
        assertEquals(elements(Compile.verified(current.getOutput().getBytes()), "t"),
            "[static, true, IsTest, true, SeeAllData, false]");
        // Before API 24.0 tests see all data by default.
        CodeUnit old = compile(test + "}", Version.V174, false);
        assertEquals(elements(Compile.verified(old.getOutput().getBytes()), "t"),
            "[static, true, IsTest, true, SeeAllData, true]");
    }

    /**
     * Compiles one source named Gated at the given API version with a test access evaluator that
     * grants only FUTURE_LIMITS, and only when granted is true, then returns the first unit.
     */
    private static CodeUnit compile(String body, Version version, boolean granted) {
        TestAccessEvaluator access = new TestAccessEvaluator() {
            @Override
            public boolean hasPermission(PlaceholderOrgPerm orgPerm) {
                return granted && orgPerm == PlaceholderOrgPerm.FUTURE_LIMITS;
            }
        };
        return ApexCompiler.builder().setInput(new CompilationInput(ImmutableList.of(
            SourceFile.builder().setKnownName("Gated").setBody(body).setVersion(version).build()),
            new TestSymbolProvider(), access)).build().compile().get(0);
    }

    /**
     * Returns the values of the first visible annotation on the first method with that name, as a
     * string, or fails with the method name when no method matches.
     */
    private static String elements(ClassNode node, String method) {
        for (MethodNode m : node.methods) {
            if (m.name.equals(method)) {
                return String.valueOf(m.visibleAnnotations.get(0).values);
            }
        }
        throw new AssertionError(method);
    }
}
