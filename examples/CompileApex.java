/*
 * Reads each path given as an argument into a source named after the file without its extension,
 * then compiles all of them in one run. A first pass prints each unit's errors as
 * path:line:column: message. For each error-free unit, that pass also prints one line per emitted
 * class, with its bytecode name and byte count. A second pass then prints, for each error-free
 * unit, the texts the print visitor produces, in the order it produced them.
 */
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.ErrorPropagator;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.exception.CompilationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Compiles the .cls/.trigger files given and prints errors, or emitted classes and printed bodies. */
public class CompileApex {
    public static void main(String[] args) throws Exception {
        List<SourceFile> sources = new ArrayList<>();
        // Maps each built source back to the path as typed, so units, which carry only their
        // source, can be reported under that path.
        Map<SourceFile, String> files = new HashMap<>();
        for (String arg : args) {
            // Drops only the last extension: "Foo.cls" gives "Foo", "a.b.trigger" gives "a.b", and
            // a name with no dot stays as it is.
            String name = Path.of(arg).getFileName().toString().replaceFirst("\\.[^.]*$", "");
            SourceFile source = SourceFile.builder().setBody(Files.readString(Path.of(arg))).setKnownName(name).build();
            sources.add(source);
            files.put(source, arg);
        }
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(sources, new TestSymbolProvider(), new TestAccessEvaluator()))
            .build();
        List<CodeUnit> units = compiler.compile();
        // Runs before any unit's error list is read below.
        ErrorPropagator.get().propagateErrors(units);
        for (CodeUnit unit : units) {
            String file = files.get(unit.getSourceFile());
            for (CompilationException error : unit.getErrors().get()) {
                System.out.println(file + ":" + error.getLoc().getLine() + ":" + error.getLoc().getColumn() + ": "
                    + error.getError());
            }
            // A unit with errors prints only its errors; its emitted classes are listed only when
            // the error list is empty.
            if (unit.getErrors().isEmpty()) {
                for (CompilationOutput output : unit.getOutput().getAllOutputs()) {
                    System.out.println(file + ": emitted " + output.getType().getBytecodeName() + " ("
                        + output.getBytes().length + " bytes)");
                }
            }
        }
        for (CodeUnit unit : units) {
            if (unit.getErrors().isEmpty()) {
                // PrintVisitor leaves one text per declaration or body on the stack, the last on top.
                StackScope<String> printed = new StackScope<>();
                unit.getNode().traverse(PrintVisitor.get(), printed);
                // Popping reverses the stack and pushing onto the front reverses it again, so
                // texts produced as A, B, C are printed as A, B, C.
                Deque<String> texts = new ArrayDeque<>();
                while (!printed.isEmpty()) {
                    texts.push(printed.pop());
                }
                String file = files.get(unit.getSourceFile());
                texts.forEach(text -> System.out.println(file + ": printed\n" + text.strip()));
            }
        }
    }
}
