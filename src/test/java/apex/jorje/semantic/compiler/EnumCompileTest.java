/*
 * Compiles enums through Compile and checks three things: a valid enum yields one verified class
 * with its constants as static fields and a fixed set of methods, malformed declarations report
 * errors at the offending token, and the constant count is capped at 100. firstError compiles one
 * body under the name E and returns its first error or null. enumWith builds an enum body with a
 * given number of constants.
 */
package apex.jorje.semantic.compiler;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

/** An enum compiles end to end; its errors carry locations. */
public class EnumCompileTest {
    @Test
    public void emitsConstantsAndGeneratedMethods() throws Exception {
        // Both sources go through one compile; the second unit's syntax error still leaves the
        // first with no errors and one output.
        List<CodeUnit> units = Compile.units("Color", "public enum Color { RED, GREEN, BLUE }",
            "Broken", "public enum Broken { RED GREEN }");
        CodeUnit unit = units.get(0);
        assertEquals(Compile.errors(unit), ImmutableList.of());
        assertEquals(unit.getOutput().getAllOutputs().size(), 1);
        ClassNode node = Compile.verified(unit.getOutput().getBytes());
        assertEquals(node.name, "Color");
        // Only static fields are kept, and the constants must appear in declaration order.
        assertEquals(node.fields.stream().filter(f -> (f.access & Opcodes.ACC_STATIC) != 0).map(f -> f.name)
            .collect(Collectors.toList()), ImmutableList.of("RED", "GREEN", "BLUE"));
        // Names are sorted, so method order is ignored but a duplicate would still fail.
        assertEquals(node.methods.stream().map(m -> m.name).sorted().collect(Collectors.toList()),
            ImmutableList.of("<clinit>", "<init>", "equals", "hashCode", "ordinal", "valueOf", "values"));
        // Column 26 is where GREEN starts: 'public enum Broken { RED ' takes columns 1 to 25.
        assertEquals(Compile.errors(units.get(1)), ImmutableList.of("1:26: Unexpected token 'GREEN'."));
    }

    @Test
    public void reportsInvalidDeclarationsAtTheirLocation() {
        assertEquals(firstError("enum Color { RED }"), "1:6: " + "Top-level type must have public or global visibility");
        // Column 13 is the first character of the name, right after 'public enum '.
        assertTrue(firstError("public enum Bad__Name { RED }").startsWith("1:13: Invalid character in identifier"));
        assertTrue(firstError("public enum Color {\n  RED, array }").startsWith("2:8: Identifier name is reserved"));
    }

    @Test
    public void limitsTheNumberOfConstants() {
        // 100 constants pass and 101 fail, with the error placed at the enum name, column 13.
        assertEquals(firstError(enumWith(100)), null);
        assertEquals(firstError(enumWith(101)), "1:13: Maximum number of enum items exceeded: 100");
    }

    private static String enumWith(int constants) {
        // Constants are named C0 up to C(n-1), joined by commas, so enumWith(2) gives 'public enum
        // Big { C0, C1 }'.
        return "public enum Big { " + IntStream.range(0, constants).mapToObj(i -> "C" + i)
            .collect(Collectors.joining(", ")) + " }";
    }

    private static String firstError(String body) {
        List<String> errors = Compile.errors(Compile.units("E", body).get(0));
        // null stands for no errors, which the check for 100 constants relies on.
        return errors.isEmpty() ? null : errors.get(0);
    }
}
