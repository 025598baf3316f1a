/*
 * Reads each given file and keeps those whose text mentions AuraEnabled in any letter case. It
 * compiles the kept files in one call and writes a module for each unit that produces one into the
 * typings directory under the project root. Separately, it can delete every .d.ts file in that
 * directory.
 */
package apex.jorje.lsp.impl.typings;

import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.utils.SfdxProjects;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Writes the LWC type definitions of the project's classes to .sfdx/typings/lwc/apex/. */
@Singleton
public class Typings {
    private static final Logger logger = LoggerFactory.getLogger(Typings.class);

    private final SfdxProjects projects;
    private final ApexCompilerService compilerService;

    @Inject
    public Typings(SfdxProjects projects, ApexCompilerService compilerService) {
        this.projects = projects;
        this.compilerService = compilerService;
    }

    private Path getTypingsDir() {
        // Resolved from the current root on every call, so it follows whatever root ServerSetup
        // holds at the time.
        return projects.getRoot().resolve(".sfdx/typings/lwc/apex");
    }

    /** For each class with static AuraEnabled methods. */
    public void generateTypeDefinitions(Map<String, Set<URI>> urisByNamespace) {
        List<SourceFile> sourceFiles = new ArrayList<>();
        try {
            for (Map.Entry<String, Set<URI>> entry : urisByNamespace.entrySet()) {
                for (URI uri : entry.getValue()) {
                    // Any IOException here or below aborts the whole run. The error is only
                    // logged, so files already written stay in place.
                    String body = Files.readString(Paths.get(uri));
                    // A plain case-insensitive text check: a mention inside a comment also passes,
                    // and module generation decides afterwards.
                    if (body.toLowerCase().contains("auraenabled")) {
                        sourceFiles.add(SourceFile.builder().setBody(body).setKnownName(uri.toString())
                            .setNamespace(Namespaces.create(entry.getKey())).build());
                    }
                }
            }
            // With no candidates, the method returns before creating the directory.
            if (sourceFiles.isEmpty()) {
                return;
            }
            Files.createDirectories(getTypingsDir());
            // All candidates are compiled in a single call.
            for (CodeUnit unit : compilerService.compile(sourceFiles)) {
                // Units without a type are skipped before module generation is tried.
                Optional<TypeDefinitionModule> module = unit.getType() == null ? Optional.empty()
                    : new ApexModuleGenerator(unit).generateModulesIfApplicable();
                if (module.isPresent()) {
                    // Writes the module under its own file name, overwriting any existing file of
                    // that name.
                    Files.writeString(getTypingsDir().resolve(module.get().fileName()), module.get().content());
                }
            }
        } catch (IOException e) {
            logger.error("Unable to write type definitions", e);
        }
    }

    public void removeTypeDefinitionFiles() {
        // With no directory there is nothing to delete.
        if (!Files.isDirectory(getTypingsDir())) {
            return;
        }
        try (Stream<Path> files = Files.list(getTypingsDir())) {
            // Only .d.ts files are removed. The result of delete is ignored, so a file that cannot
            // be deleted stays where it is.
            files.filter(f -> f.toString().endsWith(".d.ts")).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            logger.error("Unable to remove type definitions", e);
        }
    }
}
