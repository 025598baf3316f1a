/*
 * Types and emits an inline SOQL query. The constructor keeps a whitespace-normalized copy of the
 * query and adopts the bindings as children. validate checks the bindings, finds the queried
 * object by scanning tokens, and sets the type to a query result list of that SObject, or Integer
 * for a bare count. emit pushes the query text and an Object array of binding values, then calls
 * the database query method; emitQuery is shared with the SOSL subclass.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.Opcodes;

/** `[SELECT ...]`: a list of the queried SObject (Integer for COUNT()). */
public class SoqlExpression extends Expression {
    /**
     * Tokens: a parenthesis or comma alone, a single-quoted literal with backslash escapes kept
     * whole, or any other run without spaces, parentheses, commas or quotes; keeping literals
     * whole stops a quoted FROM or parenthesis from counting.
     */
    private static final Pattern WORD = Pattern.compile("[(),]|'(?:[^'\\\\]|\\\\.)*'|[^\\s(),']+");

    private final String canonicalQuery;
    /**
     * Package-private so the SOSL subclass can traverse and emit the same bindings.
     */
    final List<Expression> bindings;

    public SoqlExpression(AstNode parent, Expr.SoqlExpr expr) {
        this(parent, expr.loc, expr.rawQuery, expr.bindings);
    }

    SoqlExpression(AstNode parent, Location loc, String rawQuery, List<Expr> bindings) {
        super(parent, loc);
        // Whitespace runs collapse everywhere, inside quoted text too, so 'a  b' becomes 'a b' in
        // the emitted query.
        canonicalQuery = rawQuery.trim().replaceAll("\\s+", " ");
        this.bindings = children(bindings);
    }

    /** Without brackets, white space collapsed. */
    public String getCanonicalQuery() {
        return canonicalQuery;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            bindings.forEach(b -> b.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateOperands(symbols, scope, bindings)) {
            return;
        }
        // The object queried is the word after the FROM outside parentheses (subqueries).
        Matcher words = WORD.matcher(canonicalQuery);
        int depth = 0;
        boolean from = false;
        List<String> selected = new ArrayList<>();
        // Example: `SELECT Id, (SELECT Id FROM Contacts) FROM Account WHERE ...` collects select,
        // id and a comma at depth 0, skips the subquery at depth 1, sets from at the second FROM
        // and resolves Account.
        while (words.find()) {
            String word = words.group();
            if (word.equals("(")) {
                depth++;
            } else if (word.equals(")")) {
                depth--;
            } else if (depth == 0 && from) {
                setType(queryType(symbols, scope, word, selected));
                return;
            } else if (depth == 0 && word.equalsIgnoreCase("from")) {
                from = true;
            } else if (depth == 0) {
                selected.add(word.toLowerCase());
            }
        }
        // Reached when no word follows a top-level FROM, including a query that ends with FROM.
        markInvalid(scope, "invalid.query", canonicalQuery);
    }

    private TypeInfo queryType(SymbolResolver symbols, ValidationScope scope, String object, List<String> selected) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(),
            TypeRef._TypeRef(ImmutableList.of(Identifier.create(loc, object)), ImmutableList.of(), 0));
        if (!type.isResolved() || type.getBasicType() != BasicType.SOBJECT) {
            markInvalid(scope, "invalid.sobject.type", object);
            return null;
        }
        // `SELECT COUNT() FROM Account` leaves selected as select, count, since parentheses are
        // never added, so the type is Integer. Other list types are cached per SObject type by
        // identity, so every query on one type shares a single list type instance.
        return selected.equals(ImmutableList.of("select", "count")) ? TypeInfos.INTEGER : symbols.getCompilerService()
            .getCanonicalGenericsForQueryResultList()
            .computeIfAbsent(Equivalence.identity().wrap(type), key -> GenericTypeInfoFactory.createQueryResultList(type));
    }

    @Override
    public void emit(Emitter emitter) {
        emitQuery(emitter, DatabaseEmitMethods.QUERY);
    }

    void emitQuery(Emitter emitter, AsmMethod method) {
        emitter.push(loc, canonicalQuery);
        emitter.push(loc, bindings.size());
        emitter.emitType(loc, Opcodes.ANEWARRAY, "java/lang/Object");
        for (int i = 0; i < bindings.size(); i++) {
            emitter.emit(loc, Opcodes.DUP);
            emitter.push(loc, i);
            bindings.get(i).emit(emitter);
            emitter.emit(loc, Opcodes.AASTORE);
        }
        emitter.emit(loc, method);
        checkCast(emitter, loc, getType());
    }
}
