/*
 * Compiles small classes and interfaces, then inspects the generated bytecode with ASM. It checks
 * which fields and methods a method body touches, abstract interface methods, implemented
 * interfaces, and the errors for bad references and bad declared names. The helpers method and
 * accesses are package-visible.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

/** Jobs C2, C3, C8: interfaces, classes, references, identifiers. */
public class ClassCompileTest {
    /**
     * Shop mixes an instance field, a static field, a property with a private setter, an inner
     * class with constants, and a read of another class's constant.
     */
    private static final String SHOP = "public class Shop {\n"
        + "    public static Integer total = 0;\n"
        + "    public Integer count = 1;\n"
        + "    public String label { get; private set; }\n"
        + "    public Shop(Integer start) { this.count = start; }\n"
        + "    public class Item { public final Integer VALUE = 3; public static final Integer FIXED = 4; }\n"
        + "    public Integer sum() {\n"
        + "        label = 'x';\n"
        + "        return this.count + Other.CONSTANT + Shop.Item.FIXED + total + label.length();\n"
        + "    }\n"
        + "}";

    @Test
    public void classReadsFieldsPropertiesAndStatics() throws Exception {
        // Other supplies the CONSTANT that Shop reads.
        List<CodeUnit> units = Compile.units("Shop", SHOP, "Other", "public class Other { public static final Integer CONSTANT = 5; }");
        assertEquals(Compile.errors(units.get(0)), ImmutableList.of());
        List<String> names = new ArrayList<>();
        for (CompilationOutput output : units.get(0).getOutput().getAllOutputs()) {
            names.add(Compile.verified(output.getBytes()).name);
        }
        // The inner class Item is emitted as its own output, named Shop$Item.
        assertEquals(names, ImmutableList.of("Shop", "Shop$Item"));
        // Opcode 180 is GETFIELD and 178 is GETSTATIC. Both the write and the read of label go
        // through calls named __sfdc_label, and the constants from Other and Item are read as
        // statics rather than folded.
        assertEquals(accesses(method(Compile.verified(units.get(0).getOutput().getBytes()), "sum")), ImmutableList.of(
            "call Shop.__sfdc_label", "180 Shop.count", "178 Other.CONSTANT", "178 Shop$Item.FIXED", "178 Shop.total",
            "call Shop.__sfdc_label", "call com/salesforce/api/interop/ApexString.length"));
    }

    @Test
    public void interfaceMethodsAreAbstractWithTheInterfaceVisibility() throws Exception {
        List<CodeUnit> units = Compile.units("Shape", "public interface Shape { Integer area(); }",
            "Wide", "global interface Wide { Integer area(); }",
            "Square", "public class Square implements Shape { public Integer area() { return 4; } }");
        MethodNode area = method(Compile.verified(units.get(0).getOutput().getBytes()), "area");
        // The interface method is marked abstract in the bytecode, and its Apex modifiers follow
        // the interface: public here, global for Wide.
        assertTrue((area.access & Opcodes.ACC_ABSTRACT) != 0);
        assertEquals(units.get(0).getOutput().getType().methods().get("area").get(0).getModifiers()
            .has(ModifierTypeInfos.PUBLIC), true);
        assertEquals(units.get(1).getOutput().getType().methods().get("area").get(0).getModifiers()
            .has(ModifierTypeInfos.GLOBAL), true);
        ClassNode square = Compile.verified(units.get(2).getOutput().getBytes());
        // Only the declared interface is listed, under its plain name.
        assertEquals(square.interfaces, ImmutableList.of("Shape"));
    }

    @Test
    public void reportsBadReferences() {
        List<CodeUnit> units = Compile.units("Errs", "public class Errs {\n"
                + "    public void m(Other x) {\n"
                + "        x.missing = 1;\n"
                + "        Integer s = Other.secret;\n"
                + "        [SELECT Id, Name FROM Account].Name = 'x';\n"
                + "        x.r = 5; s = x.w; x.p = s; s = x.g;\n"
                + "    }\n"
                + "}",
            "Other", "public class Other { private static Integer secret = 1; public Integer r { get; }"
                + " public Integer w { set; } public Integer p { get; private set; } public Integer g { private get; set; } }");
        assertEquals(Compile.errors(units.get(0)), ImmutableList.of("3:11: Variable does not exist: missing",
            "4:27: Variable is not visible: secret", "5:40: Expression cannot be assigned",
            "6:11: Variable is not visible: r", "6:24: Variable is not visible: w", "6:29: Variable is not visible: p",
            "6:42: Variable is not visible: g"));
    }

    @Test
    public void validatesDeclaredNames() {
        // Kw uses a keyword as a name and Page a reserved type name; a 41-character name is
        // rejected and a 40-character one is accepted.
        List<CodeUnit> units = Compile.units("Kw", "public class Kw { public void select() {} }",
            "Page", "public class Page { }",
            "Long", "public class " + "A".repeat(41) + " { }",
            "Fits", "public class " + "A".repeat(40) + " { }");
        // select begins at column 31, after the 30 characters of "public class Kw { public void ".
        assertEquals(Compile.errors(units.get(0)), ImmutableList.of("1:31: Identifier cannot be a keyword: select"));
        assertEquals(Compile.errors(units.get(1)), ImmutableList.of("1:14: Identifier type is reserved: Page"));
        assertEquals(Compile.errors(units.get(2)), ImmutableList.of("1:14: Identifier name is too long: " + "A".repeat(41)));
        assertEquals(Compile.errors(units.get(3)), ImmutableList.of());
    }

    static MethodNode method(ClassNode node, String name) {
        // Returns the first method with that name; get throws when no method matches.
        return node.methods.stream().filter(m -> m.name.equals(name)).findFirst().get();
    }

    /** Field accesses as "opcode owner.name" and calls as "call owner.name", leaving out boxing. */
    static List<String> accesses(MethodNode method) {
        List<String> result = new ArrayList<>();
        // Walks the instructions in order, so the result follows bytecode order.
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof FieldInsnNode) {
                FieldInsnNode field = (FieldInsnNode) insn;
                result.add(field.getOpcode() + " " + field.owner + "." + field.name);
            } else if (insn instanceof MethodInsnNode && !((MethodInsnNode) insn).owner.equals("java/lang/Integer")) {
                result.add("call " + ((MethodInsnNode) insn).owner + "." + ((MethodInsnNode) insn).name);
            }
        }
        return result;
    }
}
