package apex.jorje.lsp.impl.typings;

/** The text of one type definition file and the file's name. */
public record TypeDefinitionModule(String fileName, String content, Kind kind) {
    public enum Kind {
        APEX
    }
}
