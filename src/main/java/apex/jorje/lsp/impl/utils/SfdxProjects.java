/*
 * Derives the workspace's SFDX paths from the root path held by ServerSetup, recomputing them on
 * every call. It reads sfdx-project.json into package directories and a namespace. It lists .cls
 * files under given directories, grouped under a namespace key. It also tells whether a file URI
 * lies in the standard or custom SObject tool directories.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.lsp.impl.index.SfdxProject;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The SFDX project at the workspace root. */
@Singleton
public class SfdxProjects {
    private static final Logger logger = LoggerFactory.getLogger(SfdxProjects.class);

    private final ServerSetup serverSetup;

    @Inject
    public SfdxProjects(ServerSetup serverSetup) {
        this.serverSetup = serverSetup;
    }

    public Path getRoot() {
        // A null root becomes the empty path, which toAbsolutePath turns into the process's
        // working directory.
        return Paths.get(Strings.nullToEmpty(serverSetup.getRootPath())).toAbsolutePath().normalize();
    }

    public Path getStandardObjectsDir() {
        return getRoot().resolve(".sfdx/tools/sobjects/standardObjects");
    }

    public Path getCustomObjectsDir() {
        return getRoot().resolve(".sfdx/tools/sobjects/customObjects");
    }

    public File getDatabaseFile() {
        return getRoot().resolve(".sfdx/tools/apex.db").toFile();
    }

    /** Empty when sfdx-project.json is missing or unreadable. */
    public Optional<SfdxProject> constructSfdxProject() {
        Path json = getRoot().resolve("sfdx-project.json");
        if (!Files.isRegularFile(json)) {
            return Optional.empty();
        }
        try {
            // A file that is not a JSON object, or a package entry without a string path, throws a
            // RuntimeException, which is caught below.
            JsonObject project = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
            ImmutableList.Builder<Path> dirs = ImmutableList.builder();
            if (project.has("packageDirectories")) {
                for (JsonElement dir : project.getAsJsonArray("packageDirectories")) {
                    // Each path is resolved against the root and normalized; for example,
                    // force-app/../src becomes <root>/src.
                    dirs.add(getRoot().resolve(dir.getAsJsonObject().get("path").getAsString()).normalize());
                }
            }
            // A missing namespace key means the empty namespace.
            String namespace = project.has("namespace") ? project.get("namespace").getAsString() : "";
            return Optional.of(new SfdxProject(dirs.build(), namespace));
        } catch (IOException | RuntimeException e) {
            logger.error("Unable to read " + json, e);
            return Optional.empty();
        }
    }

    public Map<String, Set<URI>> getSfdxFiles(SfdxProject project) {
        // The single entry, keyed by the project's namespace, is copied into a HashMap so the
        // result can be modified.
        return new HashMap<>(ImmutableMap.of(project.namespace(), findClasses(project.packageDirectories())));
    }

    /** Under the empty namespace. */
    public Map<String, Set<URI>> getSObjects(Path dir) {
        // The empty string is the namespace key for SObject classes.
        return new HashMap<>(ImmutableMap.of("", findClasses(ImmutableList.of(dir))));
    }

    public boolean isSObject(String knownName) {
        // Only file: URIs can name files on disk; any other URI is never treated as an SObject.
        if (!knownName.startsWith("file:")) {
            return false;
        }
        Path path = Paths.get(URI.create(knownName));
        // Path.startsWith compares whole name elements, so a sibling directory such as
        // standardObjectsX does not match.
        return path.startsWith(getStandardObjectsDir()) || path.startsWith(getCustomObjectsDir());
    }

    private static Set<URI> findClasses(List<Path> dirs) {
        Set<URI> uris = new HashSet<>();
        for (Path dir : dirs) {
            // A missing directory contributes nothing. try-with-resources closes the stream that
            // Files.walk opens.
            try (Stream<Path> files = Files.isDirectory(dir) ? Files.walk(dir) : Stream.empty()) {
                // Entries ending in .cls that are not regular files, such as directories, are
                // skipped. Duplicates collapse in the set.
                files.filter(f -> f.toString().endsWith(".cls") && Files.isRegularFile(f))
                    .forEach(f -> uris.add(f.toUri()));
            } catch (IOException e) {
                // A directory that cannot be opened is logged and skipped; the remaining
                // directories are still listed.
                logger.error("Unable to list " + dir, e);
            }
        }
        return uris;
    }
}
