/*
 * Types and compiles a literal. validate looks its kind up in TYPES. emit pushes the constant:
 * strings directly, numbers as primitives that are then boxed, decimals as a BigDecimal built from
 * text at run time, booleans through pushBoolean, and null for any other kind.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Map;

import org.objectweb.asm.Opcodes;

/** A literal: string, number, true, false or null. */
public class LiteralExpression extends Expression {
    /**
     * Maps each literal kind to its Apex type. Any kind missing from this map falls back to
     * InternalTypeInfos.NULL in validate.
     */
    private static final Map<LiteralType, TypeInfo> TYPES = ImmutableMap.of(
        LiteralType.STRING, TypeInfos.STRING,
        LiteralType.INTEGER, TypeInfos.INTEGER,
        LiteralType.LONG, TypeInfos.LONG,
        LiteralType.DOUBLE, TypeInfos.DOUBLE,
        LiteralType.DECIMAL, TypeInfos.DECIMAL,
        LiteralType.TRUE, TypeInfos.BOOLEAN,
        LiteralType.FALSE, TypeInfos.BOOLEAN);

    private final Expr.LiteralExpr literal;

    public LiteralExpression(AstNode parent, Expr.LiteralExpr literal) {
        super(parent, literal.loc);
        this.literal = literal;
    }

    public Object getLiteral() {
        return literal.literal;
    }

    public LiteralType getLiteralType() {
        return literal.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(TYPES.getOrDefault(literal.type, InternalTypeInfos.NULL));
    }

    @Override
    public void emit(Emitter emitter) {
        // The stored value is cast according to the literal kind, so each case relies on the
        // parser storing a matching Java object.
        Object value = literal.literal;
        switch (literal.type) {
            case STRING:
                emitter.push(loc, (String) value);
                break;
            case INTEGER:
                // The box rank picks the wrapper type: 0 for int here, 1 for long and 2 for double
                // below. The value is read through Number, so any Number subclass works, and
                // intValue truncates a wider one.
                emitter.push(loc, ((Number) value).intValue());
                box(emitter, loc, 0);
                break;
            case LONG:
                emitter.push(loc, ((Number) value).longValue());
                box(emitter, loc, 1);
                break;
            case DOUBLE:
                emitter.push(loc, ((Number) value).doubleValue());
                box(emitter, loc, 2);
                break;
            case DECIMAL:
                // Builds new BigDecimal(String) at run time. DUP keeps one reference on the stack
                // after INVOKESPECIAL <init> consumes the other.
                emitter.emitType(loc, Opcodes.NEW, "java/math/BigDecimal");
                emitter.emit(loc, Opcodes.DUP);
                // toPlainString writes the value without an exponent, so BigDecimal 1E+3 becomes
                // "1000". Values that are not BigDecimal are turned into text with String.valueOf.
                emitter.push(loc, value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value));
                emitter.emit(loc, method(Opcodes.INVOKESPECIAL, "java/math/BigDecimal", "<init>", "(Ljava/lang/String;)V"));
                break;
            case TRUE:
            case FALSE:
                // Both boolean kinds share one call and pick the name TRUE or FALSE from the kind.
                pushBoolean(emitter, loc, literal.type == LiteralType.TRUE ? "TRUE" : "FALSE");
                break;
            default:
                // Every other kind leaves a null reference on the stack.
                emitter.emit(loc, Opcodes.ACONST_NULL);
        }
    }
}
