package apex.jorje.lsp.impl.typings;

import java.util.Optional;

/** Generates a source's type definition module, if any. */
public interface ModuleGenerator {
    /**
     * Empty when the source gives nothing to generate.
     */
    Optional<TypeDefinitionModule> generateModulesIfApplicable();
}
