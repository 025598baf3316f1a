package apex.jorje.lsp.api.document;

import java.net.URI;

/** An Apex file's current text (editor buffer when open, else disk). */
public record Document(URI uri, String text) {
}
