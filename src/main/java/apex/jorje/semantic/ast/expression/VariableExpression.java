/*
 * Represents a variable read or write. The last identifier is the variable itself, and the earlier
 * identifiers together with any dotted object become a reference context. validate validates that
 * reference first, then resolves the final name against the reference's context and type, or takes
 * its special static. It checks API visibility, fills one visitor context and runs the load or
 * store validation visitor. emit pushes a load visitor so the reference's variables emit as reads,
 * emits the reference, visits the final variable, and pops the visitor in finally. The nested Load
 * and Store strategies supply the parts that differ between reads and writes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

public class VariableExpression extends Expression {
    /**
     * Holds the qualifier; it is the shared empty reference when there is no dotted object and
     * only one name.
     */
    private final ReferenceContext reference;
    private final Identifier name;
    private final Type type;
    /**
     * Only stores compute this from the defining node; loads always pass false.
     */
    private final boolean initialStore;

    private VariableVisitor.Context context;
    private Variable variable;

    private VariableExpression(
        AstNode definingNode,
        Expr.VariableExpr expr,
        Type type,
        boolean initialStore
    ) {
        super(definingNode);

        this.type = type;
        this.initialStore = initialStore;
        name = Iterables.getLast(expr.names);
        // Example: `a.b.c` keeps `c` as name, and the reference gets names [a, b] plus any dotted
        // object.
        reference = ReferenceExpression.create(this, type.getReferenceType(), expr.dottedExpr, MoreLists.removeLast(expr.names), name);
    }

    public static VariableExpression createStore(AstNode definingNode, Expr.VariableExpr expr) {
        return new VariableExpression(definingNode, expr, Store.INSTANCE, ExpressionUtil.isInitialStore(definingNode));
    }

    public static VariableExpression createLoad(AstNode definingNode, Expr.VariableExpr expr) {
        return new VariableExpression(definingNode, expr, Load.INSTANCE, false);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // getExpression returns the reference node itself, so the qualifier is traversed as
            // this node's only child.
            reference.getExpression().traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The reference must be validated first, because the lookup below reads its context, type
        // and special static.
        reference.getExpression().validate(symbols, scope);

        if (scope.getErrors().isInvalid(reference.getExpression())) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // A special static found by the reference replaces the normal lookup of the final name.
        variable = reference.getSpecialStatic() != null
            ? reference.getSpecialStatic()
            : symbols.lookupVariableInfo(getDefiningType(), type.getReferenceType(), reference.getContext(), reference.getType(this), name);
        if (variable == null) {
            scope.getErrors().markInvalid(
                this,
                VariableErrorMessageOverride.get(symbols, getDefiningType(), reference.getType(this), name.getValue())
            );
            return;
        }
        
        // The API-version visibility check runs only for resolved types.
        if (variable.getType().isResolved()) {
            scope.getErrors().addIfError(
                this,
                getLoc(),
                VisibleApiVersionUtil.checkApiVisible(
                    symbols.getAccessEvaluator(),
                    getDefiningType(),
                    variable.getName(),
                    variable.getModifiers(),
                    variable.getMemberType()
                )
            );
        }
        setType(variable.getType());


        // The final name is always the last in the chain, so isLast is set unconditionally; the
        // other fields are copied from the reference's validation results.
        context = new VariableVisitor.Context(name.getLoc());
        context.previous = reference.getContext();
        context.firstSObjectTypeInfo = reference.getFirstSObjectTypeInfo();
        context.isLast = true;
        context.shouldPeelSObject = reference.shouldPeelSObject();
        // Load sets emitLast; Store sets isInitialStore.
        type.additionalContextSetup(this, context);

        VariableVisitor<?, VariableVisitor.Context> visitor = type.createValidateVisitor(symbols, scope, this);
        variable.accept(visitor, context);

        // Writes are rejected when the object before the dot is a SOQL or SOSL expression or is
        // not assignable.
        if (type.getReferenceType() == ReferenceType.STORE
            && (
                ExpressionUtil.isSoqlOrSosl(reference.getDottedExpression())
                || !ExpressionUtil.isAssignableExpression(reference.getDottedExpression())
            )
        ) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The flag makes finally pop only a visitor that this call pushed.
        boolean shouldPopVisitor = false;
        try {
            // A visitor is pushed when the qualifier has variables to emit, or for every load,
            // because Load.createEmitVisitor peeks this same visitor for the final variable.
            if (!reference.getVariables().isEmpty() || type.getReferenceType() == ReferenceType.LOAD) {
                emitter.getVariableVisitors().push(new VariableEmitLoadVisitor(this, emitter));
                shouldPopVisitor = true;
            }

            reference.getExpression().emit(emitter);

            VariableVisitor<?, VariableVisitor.Context> visitor = type.createEmitVisitor(emitter, this);
            // For stores the final variable goes through a new store visitor, while the qualifier
            // still used the pushed load visitor.
            variable.accept(visitor, context);
        } finally {
            if (shouldPopVisitor) {
                emitter.getVariableVisitors().pop();
            }
        }
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }

    public Variable getVariable() {
        return variable;
    }

    public VariableVisitor.Context getContext() {
        return context;
    }

    public ReferenceContext getReferenceContext() {
        return reference;
    }

    public Identifier getIdentifier() {
        return name;
    }

    public ReferenceType getReferenceType() {
        return type.getReferenceType();
    }

    private static class Load implements Type {
        private static final Load INSTANCE = new Load();

        @Override
        public VariableVisitor<Boolean, VariableVisitor.Context> createValidateVisitor(
            SymbolResolver symbols,
            ValidationScope scope,
            VariableExpression node
        ) {
            return VariableValidateLoadVisitor.create(symbols, scope, node);
        }

        @Override
        public VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(Emitter emitter, VariableExpression expression) {
            // Reuses the load visitor that emit pushed, so the final read uses the same visitor as
            // the qualifier.
            return emitter.getVariableVisitors().peek();
        }

        @Override
        public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
            context.emitLast = true;
            context.referenceType = getReferenceType();
        }

        @Override
        public ReferenceType getReferenceType() {
            return ReferenceType.LOAD;
        }
    }

    private static class Store implements Type {
        private static final Store INSTANCE = new Store();

        @Override
        public VariableVisitor<Boolean, VariableVisitor.Context> createValidateVisitor(
            SymbolResolver symbols,
            ValidationScope scope,
            VariableExpression node
        ) {
            return VariableValidateStoreVisitor.create(symbols, scope, node);
        }

        @Override
        public VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(Emitter emitter, VariableExpression expression) {
            // A fresh store visitor is returned and not pushed, so the qualifier's variables still
            // emit as loads.
            return new VariableEmitStoreVisitor(expression, emitter);
        }

        @Override
        public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
            context.isInitialStore = expression.initialStore;
            context.referenceType = getReferenceType();
        }

        @Override
        public ReferenceType getReferenceType() {
            return ReferenceType.STORE;
        }
    }

    /**
     * Strategy that separates reads from writes in visitor choice, context setup and reported
     * reference type.
     */
    private interface Type {
        VariableVisitor<?, VariableVisitor.Context> createValidateVisitor(
            SymbolResolver symbols,
            ValidationScope scope,
            VariableExpression node
        );

        VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(Emitter emitter, VariableExpression exp);

        void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context);

        ReferenceType getReferenceType();
    }
}
