/*
 * Holds one shared PrinterFactory whose printers turn data values into text.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Identifier;

import java.util.List;
import java.util.stream.Collectors;

/** Prints data AST pieces as Apex text. */
public final class PrinterUtil {
    private static final PrinterUtil INSTANCE = new PrinterUtil();
    private final PrinterFactory factory = new PrinterFactory();

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }

    public interface Printer<T> {
        String print(T value, PrintContexts context);
    }

    public static final class PrinterFactory {
        private PrinterFactory() {
        }

            public Printer<List<Identifier>> dottedIdentifier() {
            // The context is ignored; for example, [System, debug] prints System.debug, and an
            // empty list prints an empty string.
            return (names, context) -> names.stream().map(Identifier::getValue).collect(Collectors.joining("."));
        }
    }
}
