/*
 * Compiles four Apex units together: a class that uses many expression forms, its base class, a
 * trigger, and a class full of mistakes. It then checks the emitted calls, bytecode verification
 * and the exact error list.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Compile;
import apex.jorje.semantic.compiler.CompilationOutput;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

/** Job C5: expressions and trigger variables. */
public class ExpressionCompileTest {
    @Test
    public void compilesExpressionsAndReportsErrors() throws Exception {
        List<CodeUnit> units = Compile.units("Ex", "public class Ex extends Base {\n"
            + "    public class Foo { public Foo(Integer i) {} }\n"
            + "    public Ex() { this(1); }\n"
            + "    public Ex(Integer x) { super(); }\n"
            + "    public void m(Object o, String name) {\n"
            + "        Integer i = 1 + 2 * 3; Long l = 2L * 3; Double d = 1.5 * 2; Decimal dc = 1.5 - 0.5;\n"
            + "        String s = 'a' + i; Boolean b = i < 2 && l >= 1 || d != 2 && !(s == 'x');\n"
            + "        i += 1; i++; --i; Integer t = b ? 1 : 2; ((Contact) o).Account.Name = s;\n"
            + "        Account a = (Account) o; b = o instanceof Account; Type ty = Foo.class; Foo f = new Foo(1);\n"
            + "        List<Integer> li = new List<Integer>{1, 2}; li[0] = 2; Integer z = li[1];\n"
            + "        li.add(3); li[h(0)] += 1; li[h(1)]++;\n"
            + "        Map<String, Integer> mp = new Map<String, Integer>{'a' => 1}; mp.put('b', 2);\n"
            + "        List<Account> q = [SELECT Id FROM Account WHERE Name = :name]; Account r = [SELECT Id FROM Account];\n"
            + "        List<List<SObject>> ss = [FIND 'x' RETURNING Account];\n"
            + "        Account na = new Account(Name = 'x'); Integer w = super.v() + this.h(1) + Ex.sh(2L);\n"
            + "    }\n"
            + "    Integer h(Integer x) { return x; }\n"
            + "    static Integer sh(Long x) { return null; }\n"
            + "}",
            "Base", "public virtual class Base { public virtual Integer v() { return 1; } }",
            "T", "trigger T on Account (before insert) {\n"
            + "    List<Account> recs = Trigger.new;\n"
            + "    if (Trigger.isInsert) { recs.size(); }\n"
            + "}",
            "Bad", "public class Bad {\n"
            + "    void m(String s) {\n"
            + "        Object a = 1 + true;\n"
            + "        nope();\n"
            + "        m(1);\n"
            + "        Bad f = new Bad(1, 2);\n"
            + "        Integer i = (Integer) s;\n"
            + "        nope += 1; nope2++; Integer n = [SELECT Id FROM Account];\n"
            + "    }\n"
            + "}");
        // Calls in the verified main class of Ex, which the assertions below count.
        List<String> calls = Compile.calls(Compile.verified(units.get(0).getOutput().getBytes()));
        // No add taking an Integer may appear, so li.add(3) must not be bound to that signature.
        assertFalse(calls.toString().contains("add(Ljava/lang/Integer;)"));
        assertEquals(calls.stream().filter(c -> c.contains("throwNullPointer")).count(), 1L);
        // Every put call emitted, whether from the map initializer or from mp.put, must share one
        // signature.
        assertEquals(calls.stream().filter(c -> c.contains(".put(")).distinct().count(), 1L);
        // There are three source calls of h: li[h(0)] += 1, li[h(1)]++ and this.h(1). A count of 3
        // means the compound assignment and the increment each evaluate the index once.
        assertEquals(Collections.frequency(calls, "Ex.h(Ljava/lang/Integer;)Ljava/lang/Integer;"), 3);
        // The first three units are Ex, Base and T; each must compile cleanly, and every output,
        // inner classes included, must pass verification.
        for (CodeUnit unit : units.subList(0, 3)) {
            assertEquals(Compile.errors(unit), ImmutableList.of());
            for (CompilationOutput output : unit.getOutput().getAllOutputs()) {
                Compile.verified(output.getBytes());
            }
        }
        assertEquals(Compile.errors(units.get(3)), ImmutableList.of("3:20: Invalid operands for +: Integer, Boolean",
            "4:9: Method does not exist or incorrect signature: nope() from the type Bad",
            "5:9: Method does not exist or incorrect signature: m(Integer) from the type Bad",
            "6:21: Constructor not defined: Bad(Integer, Integer)",
            "7:21: Incompatible types in cast: String to Integer", "8:9: Variable does not exist: nope",
            "8:20: Variable does not exist: nope2", "8:41: Illegal assignment from List<Account> to Integer"));
    }
}
