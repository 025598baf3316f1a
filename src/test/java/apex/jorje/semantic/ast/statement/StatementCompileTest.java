/*
 * Compiles a class that uses each statement form, a constants class, and a class with switch and
 * return mistakes. It then verifies the good bytecode and checks the exact errors for the bad
 * class.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Compile;
import apex.jorje.semantic.compiler.CompilationOutput;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

/** Job C4: statements. */
public class StatementCompileTest {
    @Test
    public void compilesStatementsAndReportsErrors() throws Exception {
        // The evaluator allows identifiers in when clauses, which Consts.NAME in the string switch
        // relies on.
        List<CodeUnit> units = Compile.compiler(new TestSymbolProvider(), new TestAccessEvaluator() {
            @Override
            public boolean allowIdentifiersInSwitch() {
                // Only this check is overridden; every other check keeps the test evaluator's
                // behavior.
                return true;
            }
        }, "Stmts", "public class Stmts {\n"
            + "    public enum Color { RED, GREEN }\n"
            + "    public class Item { Integer v; }\n"
            + "    public Integer run(Color c, Integer n, String s, Object o, List<Item> its) {\n"
            + "        Integer t = 0, i;\n"
            + "        if (n > 0) { t += 1; } else if (n < 0) t = 2;\n"
            + "        for (Integer a = 0, b = 5; a < b; a++) { if (a == 2) continue; }\n"
            + "        for (i = 0; i < 3; i++) { t++; }\n"
            + "        for (;;) { break; }\n"
            + "        for (Item it : its) { t += it.v; }\n"
            + "        for (Account acc : [SELECT Id FROM Account]) { t++; }\n"
            + "        switch on c { when RED, GREEN { t = 1; } when else { } }\n"
            + "        switch on n { when 1, -2 { t = 3; } }\n"
            + "        switch on s { when 'a', Consts.NAME { t = 5; } when else { } }\n"
            + "        switch on o { when Account a { t = 6; } when else { t = 7; } }\n"
            + "        try { t = 8; } catch (Exception e) { return 9; } finally { t = 10; }\n"
            + "        return t;\n"
            + "    }\n"
            + "}",
            "Consts", "public class Consts { public static final String NAME = 'n'; }",
            "Bad", "public class Bad {\n"
            + "    public enum Color { RED }\n"
            + "    public static String plain = 'p';\n"
            + "    void m(String s, Color c) {\n"
            + "        switch on s { when plain { } }\n"
            + "        switch on c { when Color.RED { } }\n"
            + "    }\n"
            + "    Integer n(Integer x) { if (x > 0) { return 1; } }\n"
            + "}").compile();
        assertEquals(Compile.errors(units.get(0)), ImmutableList.of());
        // Every output of Stmts, not just its main class, must pass bytecode verification.
        for (CompilationOutput output : units.get(0).getOutput().getAllOutputs()) {
            Compile.verified(output.getBytes());
        }
        // Units come back as Stmts, Consts and Bad, so index 2 is Bad. plain draws both when-field
        // errors at the same position, and n returns only when x > 0, so the missing return is
        // reported at its declaration.
        assertEquals(Compile.errors(units.get(2)), ImmutableList.of(
            "5:28: The field plain in a when clause must be static and final",
            "5:28: The field plain in a when clause must be initialized with a literal",
            "6:34: An enum value in a when clause must not be qualified",
            "8:13: Missing return statement required return type: Integer"));
    }
}
