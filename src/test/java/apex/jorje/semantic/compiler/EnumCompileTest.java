package apex.jorje.semantic.compiler;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

/** An enum compiles end to end; its errors carry locations. */
public class EnumCompileTest {
    @Test
    public void emitsConstantsAndGeneratedMethods() throws Exception {
        List<CodeUnit> units = Compile.units("Color", "public enum Color { RED, GREEN, BLUE }");
        CodeUnit unit = units.get(0);
        assertEquals(Compile.errors(unit), ImmutableList.of());
        assertEquals(unit.getOutput().getAllOutputs().size(), 1);
        ClassNode node = Compile.verified(unit.getOutput().getBytes());
        assertEquals(node.name, "Color");
        assertEquals(node.fields.stream().filter(f -> (f.access & Opcodes.ACC_STATIC) != 0).map(f -> f.name)
            .collect(Collectors.toList()), ImmutableList.of("RED", "GREEN", "BLUE"));
        assertEquals(node.methods.stream().map(m -> m.name).sorted().collect(Collectors.toList()),
            ImmutableList.of("<clinit>", "<init>", "equals", "hashCode", "ordinal", "valueOf", "values"));

        // <clinit> pushes each constant's name and ordinal, then stores it in the constant's field.
        MethodNode clinit = node.methods.stream().filter(m -> m.name.equals("<clinit>")).findFirst().get();
        List<String> stores = IntStream.range(0, clinit.instructions.size()).mapToObj(clinit.instructions::get)
            .filter(i -> i.getOpcode() == Opcodes.PUTSTATIC || i instanceof LdcInsnNode
                || (i.getOpcode() >= Opcodes.ICONST_0 && i.getOpcode() <= Opcodes.ICONST_5))
            .map(EnumCompileTest::describe).collect(Collectors.toList());
        assertEquals(stores, ImmutableList.of("RED", "0", "put RED", "GREEN", "1", "put GREEN", "BLUE", "2",
            "put BLUE"));
    }

    private static String describe(AbstractInsnNode insn) {
        if (insn instanceof LdcInsnNode) {
            return String.valueOf(((LdcInsnNode) insn).cst);
        }
        if (insn instanceof FieldInsnNode) {
            return "put " + ((FieldInsnNode) insn).name;
        }
        return String.valueOf(insn.getOpcode() - Opcodes.ICONST_0);
    }

    @Test
    public void reportsInvalidDeclarationsAtTheirLocation() {
        assertEquals(firstError("enum Color { RED }"), "1:6: " + "Top-level type must have public or global visibility");
        assertTrue(firstError("public enum Bad__Name { RED }").startsWith("1:13: Invalid character in identifier"));
        assertTrue(firstError("public enum Color {\n  RED, array }").startsWith("2:8: Identifier name is reserved"));
        assertTrue(firstError("public enum Color { RED, select }").startsWith("1:26: Identifier cannot be a keyword"));
    }

    @Test
    public void limitsTheNumberOfConstants() {
        assertEquals(firstError(enumWith(100)), null);
        assertEquals(firstError(enumWith(101)), "1:13: Maximum number of enum items exceeded: 100");
    }

    @Test
    public void syntaxErrorStaysInItsUnit() {
        List<CodeUnit> units = Compile.units("Broken", "public enum Broken { RED GREEN }",
            "Color", "public enum Color { RED }");
        assertEquals(Compile.errors(units.get(0)).size(), 1);
        assertTrue(Compile.errors(units.get(0)).get(0).startsWith("1:26: "));
        assertEquals(Compile.errors(units.get(1)), ImmutableList.of());
        assertEquals(units.get(1).getOutput().getType().getApexName(), "Color");
    }

    private static String enumWith(int constants) {
        return "public enum Big { " + IntStream.range(0, constants).mapToObj(i -> "C" + i)
            .collect(Collectors.joining(", ")) + " }";
    }

    private static String firstError(String body) {
        List<String> errors = Compile.errors(Compile.units("E", body).get(0));
        return errors.isEmpty() ? null : errors.get(0);
    }
}
