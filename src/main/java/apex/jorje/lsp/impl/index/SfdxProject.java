package apex.jorje.lsp.impl.index;

import java.nio.file.Path;
import java.util.List;

/** An SFDX project per its sfdx-project.json (package directories absolute). */
public record SfdxProject(List<Path> packageDirectories, String namespace) {
    public boolean isUnderPackageDirectory(Path file) {
        return packageDirectories.stream().anyMatch(file.toAbsolutePath().normalize()::startsWith);
    }
}
