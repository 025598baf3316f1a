/*
 * Builds Apex compilers from alternating name and body strings for tests, then inspects what they
 * produce. Errors come out as 'line:column: message' text, emitted class bytes are checked by
 * ASM's verifier, and calls lists the method calls in a class. units is the usual entry point: it
 * passes a fresh test symbol provider and access evaluator to compiler, which wraps each pair with
 * source. calls takes the ClassNode that verified returns.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.SimpleVerifier;

/** Test helper: compiles name/body source pairs and verifies emitted classes with ASM. */
public final class Compile {
    private Compile() {
    }

    /**
     * Compiles at once with default test collaborators; use compiler instead when the provider
     * needs extra files or the compiler's references must be read afterward.
     */
    public static List<CodeUnit> units(String... namesAndBodies) {
        return compiler(new TestSymbolProvider(), new TestAccessEvaluator(), namesAndBodies).compile();
    }

    public static ApexCompiler compiler(TestSymbolProvider provider, AccessEvaluator access, String... namesAndBodies) {
        List<SourceFile> sources = new ArrayList<>();
        // Arguments alternate name then body, stepping by two; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name, e.g. three strings read index 3.
        for (int i = 0; i < namesAndBodies.length; i += 2) {
            sources.add(source(namesAndBodies[i], namesAndBodies[i + 1]));
        }
        return ApexCompiler.builder().setInput(new CompilationInput(sources, provider, access)).build();
    }

    public static SourceFile source(String name, String body) {
        return SourceFile.builder().setKnownName(name).setBody(body).build();
    }

    /** Each error of a unit as "line:column: message". */
    public static List<String> errors(CodeUnit unit) {
        return unit.getErrors().get().stream().map(e -> e.getLoc().getLine() + ":" + e.getLoc().getColumn() + ": "
            + e.getError()).collect(Collectors.toList());
    }

    /** Throws on code that is not type-correct; host-runtime and Apex types count as compatible. */
    public static ClassNode verified(byte[] bytes) throws AnalyzerException {
        ClassNode node = new ClassNode();
        // Flags 0 parse everything, including code and debug info, so the analyzer sees each full
        // instruction list.
        new ClassReader(bytes).accept(node, 0);
        for (MethodNode method : node.methods) {
            // Each method is analyzed on its own; the first method whose stack or local types do
            // not check throws AnalyzerException.
            new Analyzer<>(new SimpleVerifier(Opcodes.ASM9, null, null, null, false) {
                @Override
                protected boolean isAssignableFrom(Type type, Type other) {
                    // A pair counts as assignable when either side is outside the java/ package,
                    // so only two java/ types reach the strict check; e.g. Color against
                    // java/lang/Object passes without loading Color.
                    return !type.getInternalName().startsWith("java/") || !other.getInternalName().startsWith("java/")
                        || super.isAssignableFrom(type, other);
                }
            }).analyze(node.name, method);
        }
        return node;
    }

    /** Every call of the class as "owner.name descriptor". */
    public static List<String> calls(ClassNode node) {
        List<String> calls = new ArrayList<>();
        // Walks every method's instructions in order; only MethodInsnNode instances are kept, so
        // field access and invokedynamic are not listed.
        node.methods.forEach(m -> m.instructions.forEach(i -> {
            if (i instanceof MethodInsnNode call) {
                calls.add(call.owner + "." + call.name + call.desc);
            }
        }));
        return calls;
    }
}
