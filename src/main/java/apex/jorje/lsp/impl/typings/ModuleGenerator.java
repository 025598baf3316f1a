package apex.jorje.lsp.impl.typings;

import java.util.Optional;

/** Generates the type definition module of one compiled source, if it has anything to declare. */
public interface ModuleGenerator {
    Optional<TypeDefinitionModule> generateModulesIfApplicable();
}
