package apex.jorje.lsp.impl.typings;

/** One type definition file. */
public record TypeDefinitionModule(String fileName, String content, Kind kind) {
    /**
     * Apex is the only kind of definition.
     */
    public enum Kind {
        APEX
    }
}
