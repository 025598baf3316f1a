package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Base of every expression node: the node it belongs to (its defining node) and the type that
 * validation gives it.
 */
public abstract class Expression implements AstNode {
    /** An absent expression: validates and emits nothing, and is compared by identity. */
    public static final Expression NOOP = new Expression(null) {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }

        @Override
        public TypeInfo getType() {
            return TypeInfos.VOID;
        }
    };

    private final AstNode definingNode;
    private TypeInfo type;

    protected Expression(AstNode definingNode) {
        this.definingNode = definingNode;
    }

    public AstNode getDefiningNode() {
        return definingNode;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode == null ? null : definingNode.getDefiningType();
    }

    public TypeInfo getType() {
        return type;
    }

    public void setType(TypeInfo type) {
        this.type = type;
    }
}
