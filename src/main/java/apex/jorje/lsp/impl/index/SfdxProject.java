package apex.jorje.lsp.impl.index;

import java.nio.file.Path;
import java.util.List;

/** An SFDX project as its sfdx-project.json describes it: package directories (absolute) and namespace. */
public record SfdxProject(List<Path> packageDirectories, String namespace) {
    public boolean isUnderPackageDirectory(Path file) {
        return packageDirectories.stream().anyMatch(file.toAbsolutePath().normalize()::startsWith);
    }
}
