package apex.jorje.lsp.impl.typings;

import apex.jorje.semantic.compiler.CodeUnit;

/** Names the type definition files: one per top-level class, {@code <Class>.d.ts}. */
final class TypeDefinitionGenerator {
    private TypeDefinitionGenerator() {
    }

    /**
     * E.g. class AccountController gives "AccountController.d.ts".
     */
    static String generateTypeDefinitionFileName(CodeUnit codeUnit) {
        return codeUnit.getType().getApexName() + ".d.ts";
    }
}
