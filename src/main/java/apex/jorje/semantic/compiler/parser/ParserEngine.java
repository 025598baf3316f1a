/*
 * Parses Apex source text into a data-AST CompilationUnit with apex-parser's ANTLR lexer and
 * parser, and turns each syntax error into a CompilationException with a reworded message. One
 * listener serves both lexer and parser, so all errors land in one list. The first token picks the
 * trigger or the class grammar. Any syntax error stops the work before AstConverter runs, and
 * errors from the conversion also drop the unit, so a Result holds either a unit with no errors or
 * a null unit with at least one error.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import io.github.apexdevtools.apexparser.ApexLexer;
import io.github.apexdevtools.apexparser.ApexParser;
import io.github.apexdevtools.apexparser.ApexParserFactory;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import java.util.ArrayList;
import java.util.List;

/** Parses Apex source with apex-parser into the data AST; no unit when there are errors. */
public final class ParserEngine {
    /**
     * Holds no state, since each parse builds its own streams and error list, so one shared
     * instance serves every caller.
     */
    private static final ParserEngine INSTANCE = new ParserEngine();
    /**
     * The prefix of ANTLR's message for a character no lexer rule matches; it is cut off and the
     * rest, the offending text, is reused.
     */
    private static final String LEXER_ERROR = "token recognition error at: ";

    public enum Type {
        NAMED
    }

    /** Comments are not part of the data AST, so they are always ignored. */
    public enum HiddenTokenBehavior {
        IGNORE
    }

    private ParserEngine() {}

    /**
     * The type argument does not affect the result; the same instance always comes back.
     */
    public static ParserEngine get(Type type) {
        return INSTANCE;
    }

    public Result parse(SourceFile source, HiddenTokenBehavior behavior) {
        // nullToEmpty keeps a null known name out of the char stream's source name.
        CharStream chars = CharStreams.fromString(source.getBody(), Strings.nullToEmpty(source.getKnownName()));
        List<CompilationException> errors = new ArrayList<>();
        BaseErrorListener listener = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object symbol, int line, int column, String msg,
                    RecognitionException e) {
                // Parser errors carry the offending Token. For example, "missing ';' at 'x'" is
                // recapitalised to "Missing ';' at 'x'.", and an EOF token reports an unexpected
                // end of file.
                if (symbol instanceof Token token) {
                    errors.add(new CompilationException(AstConverter.loc(token), msg.startsWith("missing ")
                            ? "M" + msg.substring(1) + "." : token.getType() == Token.EOF
                            ? "Unexpected end of file." : "Unexpected token '" + token.getText() + "'."));
                } else {
                    // Lexer errors come without a token, so the location is built by hand: ANTLR's
                    // column is 0-based, hence the +1, and the span is the one character at the
                    // lexer's current token start, or 0 if the recognizer is not a Lexer.
                    int start = recognizer instanceof Lexer lexer ? lexer._tokenStartCharIndex : 0;
                    errors.add(new CompilationException(new Location(line, column + 1, start, start + 1),
                            msg.startsWith(LEXER_ERROR) ? "Unexpected character " + msg.substring(LEXER_ERROR.length()) + "."
                                    : msg));
                }
            }
        };
        ApexLexer lexer = ApexParserFactory.createLexer(chars);
        // Dropping ANTLR's default console listener means errors are only collected, never
        // printed.
        lexer.removeErrorListeners();
        lexer.addErrorListener(listener);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        ApexParser parser = ApexParserFactory.createParser(tokens);
        parser.removeErrorListeners();
        parser.addErrorListener(listener);
        // Peeking at the first token starts the lexing, so its lexer errors already reach the
        // listener here.
        boolean trigger = tokens.LT(1).getType() == ApexLexer.TRIGGER;
        ParserRuleContext root = trigger ? parser.triggerUnit() : parser.compilationUnit();
        // ANTLR recovers and still returns a tree on bad input; returning here keeps such a tree
        // away from the converter.
        if (!errors.isEmpty()) {
            return new Result(null, errors);
        }
        AstConverter converter = new AstConverter(chars);
        CompilationUnit unit = trigger ? converter.trigger((ApexParser.TriggerUnitContext) root)
                : converter.unit((ApexParser.CompilationUnitContext) root);
        return converter.errors.isEmpty() ? new Result(unit, ImmutableList.of()) : new Result(null, converter.errors);
    }

    public record Result(CompilationUnit unit, List<CompilationException> errors) {
        public Result {
            // ImmutableList.copyOf rejects a null list or null elements, and it keeps callers from
            // changing the errors afterwards.
            errors = ImmutableList.copyOf(errors);
        }

        public CompilationUnit getUnit() {
            return unit;
        }

        public List<CompilationException> getErrors() {
            return errors;
        }
    }
}
