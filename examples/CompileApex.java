import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.exception.CompilationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's caller: compiles the .cls and .trigger files named on the command line and prints
 * each unit's errors as file:line:column: message, or the classes it emitted with their sizes.
 */
public class CompileApex {
    public static void main(String[] args) throws Exception {
        List<SourceFile> sources = new ArrayList<>();
        Map<SourceFile, String> files = new HashMap<>();
        for (String arg : args) {
            String name = Path.of(arg).getFileName().toString().replaceFirst("\\.[^.]*$", "");
            SourceFile source = SourceFile.builder().setBody(Files.readString(Path.of(arg))).setKnownName(name).build();
            sources.add(source);
            files.put(source, arg);
        }
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(sources, new TestSymbolProvider(), new TestAccessEvaluator()))
            .build();
        for (CodeUnit unit : compiler.compile()) {
            String file = files.get(unit.getSourceFile());
            for (CompilationException error : unit.getErrors().get()) {
                System.out.println(file + ":" + error.getLoc().getLine() + ":" + error.getLoc().getColumn() + ": "
                    + error.getError());
            }
            if (unit.getErrors().isEmpty()) {
                for (CompilationOutput output : unit.getOutput().getAllOutputs()) {
                    System.out.println(file + ": emitted " + output.getType().getBytecodeName() + " ("
                        + output.getBytes().length + " bytes)");
                }
            }
        }
    }
}
