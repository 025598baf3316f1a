package apex.jorje.lsp.api.document;

import java.net.URI;

/** The text of one Apex file as the server currently knows it (the editor's buffer when open, else the disk). */
public record Document(URI uri, String text) {
}
