/*
 * Models the qualifier of a dotted name: an optional object expression before the dot, followed by
 * identifiers that are bound to instance variables, static variables, a type or a special static.
 * validate must run before emit, because it fills the shared state that emit reads: variables,
 * contexts, specialStatic, peelType, previousContext and staticNumberOfNamesBound. While binding
 * names, validate moves previousContext from NONE or OBJECT to STATIC or OBJECT, and it builds one
 * visitor context per visited variable. emit then pushes the dotted object, adds null checks where
 * needed, and visits each bound variable with the variable visitor on top of the emitter's stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ReferenceExpression extends Expression implements ReferenceContext {
    /**
     * The owning expression. It is the parent passed to super, the input to the special-assignment
     * check, and the fallback location for null checks.
     */
    private final Expression expression;
    /**
     * Child node for the object before the dot, or the shared NOOP when there is none;
     * isNoopDottedExpression tests this by identity.
     */
    private final Expression dottedExpression;
    private final ReferenceType reference;
    private final Identifier lastName;
    private final List<Identifier> names;
    /**
     * Variables bound in name order. Variable i belongs to names[i + staticNumberOfNamesBound].
     * The list stays empty until validate binds something.
     */
    private List<Variable> variables;
    /**
     * Visitor contexts built in the same order as variables; emitVariable pairs them by index.
     */
    private List<VariableVisitor.Context> contexts;
    /**
     * Tells the next lookup how to resolve a name (NONE, OBJECT or STATIC); validate updates it as
     * it walks, and getContext exposes its final value.
     */
    private IdentifierContext previousContext;
    /**
     * First SObject type met during validation; it is written at most once.
     */
    private TypeInfo firstSObjectTypeInfo;
    private Variable specialStatic;
    private ReferenceExpressionUtil.PeelType peelType;
    /**
     * Number of leading names consumed by a static type before the first bound variable; it
     * offsets every index from variables into names.
     */
    private int staticNumberOfNamesBound;

    private ReferenceExpression(
        Expression expression,
        ReferenceType reference,
        Optional<Expr> dottedExpr,
        List<Identifier> names,
        Identifier lastName
    ) {
        super(expression);

        this.expression = expression;
        // The dotted child is created with this node as its parent.
        this.dottedExpression = dottedExpr
            .map(e -> AstNodes.get().create(this, e))
            .orElse(NOOP);

        this.names = names;
        this.reference = reference;
        this.lastName = lastName;

        // Defaults let the getters return empty lists and NONE before validate has run.
        variables = ImmutableList.of();
        contexts = ImmutableList.of();
        peelType = ReferenceExpressionUtil.PeelType.NONE;
        staticNumberOfNamesBound = 0; //Populated during validation
    }

    public static ReferenceContext create(
        Expression expression,
        ReferenceType type,
        Optional<Expr> dottedExpr,
        List<Identifier> names,
        Identifier lastName
    ) {
        // With neither a dotted object nor names there is nothing to resolve, so the shared empty
        // reference is returned; a plain `x` whose only name was split off ends up here.
        if (!dottedExpr.isPresent() && names.isEmpty()) {
            return EmptyReferenceExpression.get();
        }

        return new ReferenceExpression(expression, type, dottedExpr, names, lastName);
    }

    public ReferenceType getReferenceType() {
        return reference;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when the visitor accepts this node, but visitEnd is always
        // called.
        if (visitor.visit(this, scope)) {
            dottedExpression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The child is validated first, and its invalidity is passed up to this node without
        // further lookups.
        dottedExpression.validate(symbols, scope);

        if (scope.getErrors().isInvalid(dottedExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // With a dotted expression the names are resolved against an object.
        previousContext = isNoopDottedExpression() ? IdentifierContext.NONE : IdentifierContext.OBJECT;

        // The peel decision depends on the reference kind, the names and the dotted child, and it
        // changes which start type the names are resolved against.
        peelType = ReferenceExpressionUtil.shouldPeelType(reference, names, dottedExpression);
        TypeInfo startType = ReferenceExpressionUtil.getStartType(getDefiningType(), peelType.isPeelable(), dottedExpression);

        // With a dotted object but no names, as in `foo().x` after its last name is split off, the
        // type is simply the start type.
        if (names.isEmpty()) {
            setType(startType);
            return;
        }

        // Instance lookup walks the names from the start type using the context chosen above.
        variables = symbols.lookupVariableInfo(getDefiningType(), reference, previousContext, startType, names);

        // The type stays unresolved unless a static lookup, a fallback or a variable resolves it;
        // if it is still unresolved, the error at the end is reported.
        TypeInfo type = UnresolvedTypeInfoFactory.get();
        // Static resolution is tried only when no instance variable matched and there is no dotted
        // object.
        if (variables.isEmpty() && isNoopDottedExpression()) {
            // Static Case
            VariableResolver.StaticResult staticResult = symbols.lookupStaticVariableInfo(getDefiningType(), reference, names);
            if (!staticResult.getVariables().isEmpty()) {
                variables = staticResult.getVariables();
                // Example: for names [Outer, Inner, field] bound as type Outer.Inner and then one
                // variable, a position of 2 makes variables.size() + 2 equal names.size().
                staticNumberOfNamesBound = staticResult.getPosition();
            } else {
                // The whole name list is treated as a type name. All names count as bound, and
                // variables stays empty, so the unbound-name check below is skipped.
                type = symbols.lookupTypeInfoIdentifiers(getDefiningType(), names, reference);
                staticNumberOfNamesBound = names.size();
                // If normal type lookup was unsuccessful, examine special cases
                if (!type.isResolved()
                    || TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_QUICK_ACTION)
                ) {
                    // The legacy early-bound type is used only for loads.
                    if (getReferenceType() == ReferenceType.LOAD && staticResult.getLegacyEarlyBoundType().isPresent()) {
                        // Fall back to the legacy early bound type.
                        type = staticResult.getLegacyEarlyBoundType().get();
                    } else {
                        specialStatic = SpecialStaticExpression.get(scope, this, getDefiningType(), reference, names, lastName);
                        // SpecialStaticExpression.get can mark this node invalid itself, so
                        // validation stops here without adding a second error.
                        if (scope.getErrors().isInvalid(this)) {
                            return;
                        }

                        if (specialStatic != null) {
                            // Method references take the special static's own type and resolve the
                            // method against an object; all other kinds take its defining type in
                            // a static context.
                            if (reference == ReferenceType.METHOD) {
                                setType(specialStatic.getType());
                                previousContext = IdentifierContext.OBJECT;
                            } else {
                                setType(specialStatic.getDefiningType());
                                previousContext = IdentifierContext.STATIC;
                            }
                            setFirstSObjectTypeInfo(specialStatic.getDefiningType());
                            // Returning here leaves contexts empty; emit handles a method special
                            // static with a fresh context.
                            return;
                        }
                    }
                }
            }
            // Any static path, successful or not, leaves the names resolved in a static context.
            previousContext = IdentifierContext.STATIC;
        }

        if (!variables.isEmpty()) {
            // A variable chain has the type of its last variable, and this overrides any type
            // found by type lookup.
            type = Iterables.getLast(variables).getType();
        }
        // If still Unresolved, now we can mark errors.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(
                this,
                I18nSupport.getLabel(
                    "variable.does.not.exist",
                    PrinterUtil.get().getFactory().dottedIdentifier().print(names, PrintContexts.empty())
                )
            );
            return;
        }

        // If we are referencing a static type, check that the type is visible in this scope.
        if (previousContext == IdentifierContext.STATIC && isTypeNotImplicitlyVisible(symbols, scope, type)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Not all names were bound; report the first unbound one.
        if (!variables.isEmpty() && variables.size() + staticNumberOfNamesBound != names.size()) {
            Identifier name = names.get(variables.size() + staticNumberOfNamesBound);
            scope.getErrors().markInvalid(
                this,
                name.getLoc(),
                I18nSupport.getLabel("variable.does.not.exist", name.getValue())
            );

            return;
        }

        ImmutableList.Builder<VariableVisitor.Context> builder = ImmutableList.builder();
        VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);

        // The start type is offered first, so an SObject dotted object becomes the first SObject
        // type ahead of any variable.
        setFirstSObjectTypeInfo(startType);
        for (int i = 0; i < variables.size(); i++) {
            VariableVisitor.Context context = new VariableVisitor.Context(names.get(i + staticNumberOfNamesBound).getLoc());
            builder.add(context);

            Variable variable = variables.get(i);
            // emitLast is cleared only for stores.
            context.emitLast = !(reference == ReferenceType.STORE);
            context.referenceType = reference;
            context.previous = previousContext;

            // Only the last variable of a method reference is marked as last.
            context.isLast = i + 1 == variables.size() && reference == ReferenceType.METHOD;
            // Only the first variable can peel, because peeling applies to the start of the chain.
            context.shouldPeelSObject = i == 0 && peelType.isPeelable();
            // This runs before the copy, so a variable that is itself the first SObject sees its
            // own type in its context.
            setFirstSObjectTypeInfo(variable.getType());
            context.firstSObjectTypeInfo = firstSObjectTypeInfo;

            // The failing variable's context has already been added, so contexts holds every
            // visited variable, including the last one tried.
            if (!variable.accept(visitor, context)) {
                // Something went wrong. Let's not keep visiting.
                break;
            }

            // Every name after the first variable resolves against that variable's value.
            previousContext = IdentifierContext.OBJECT;
        }

        contexts = builder.build();
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // When the expression both reads and writes the same target, the dotted object
        // is reused: loads duplicate it, stores swap it into place.
        if (!isNoopDottedExpression()
            && !ExpressionUtil.isThisOrSuperVariableExpression(dottedExpression)
            && SpecialAssignmentCalculator.get().calculate(expression)
        ) {
            // LOAD evaluates the object once and duplicates it, keeping a copy for the later
            // write. STORE does not emit the object again and swaps the top two operand-stack
            // entries instead.
            switch (reference) {
                case LOAD:
                    dottedExpression.emit(emitter);
                    emitter.emit(Locations.NONE, Opcodes.DUP);
                    break;
                case STORE:
                    emitter.emit(Locations.NONE, Opcodes.SWAP);
                    break;
                // Method, class and none references cannot reach a self-referencing assignment
                // path, so reaching one here is an internal error.
                case METHOD:  // fall through
                case CLASS:  // fall through
                case NONE:
                    throw new UnexpectedCodePathException("Class and Method wrong emit path");
            }
        } else {
            dottedExpression.emit(emitter);
        }

        // A method special static has no contexts from validate, so it is visited with a new
        // context located at the last name.
        if (reference == ReferenceType.METHOD && specialStatic != null) {
            // Special statics are emitted with a fresh context.
            VariableVisitor.Context context = new VariableVisitor.Context(Iterables.getLast(names).getLoc());
            specialStatic.accept(emitter.getVariableVisitors().peek(), context);
        } else {
            // Index of the next variable to emit; the SObject branch below advances it past the
            // first variable.
            int index = 0;

            boolean emitThrowNpe;
            if (shouldThrowNpe()) {
                emitThrowNpe = true;
            } else if (!variables.isEmpty() && isNoopDottedExpression() && variables.get(0).getType().getBasicType() == BasicType.SOBJECT) {
                emitVariable(emitter, index++);
                emitThrowNpe = true;
            } else {
                emitThrowNpe = false;
            }

            // The check runs only if the value is used: variables follow, or this is a load.
            if (emitThrowNpe && (variables.size() > index || reference == ReferenceType.LOAD)) {
                emitThrowNpe(emitter);
            }

            // The remaining variables are emitted in order, each with the context built for it by
            // validate.
            for (; index < variables.size(); index++) {
                emitVariable(emitter, index);
            }
        }
    }

    private boolean isTypeNotImplicitlyVisible(SymbolResolver symbols, ValidationScope scope, TypeInfo type) {
        // A last variable marked test-visible relaxes the visibility check; an empty variables
        // list counts as not test-visible.
        Visibility.ReferencedFromATestVisibleVariable referencedFromATestVisibleVariable =
            isLastVariableTestVisible(variables)
                ? Visibility.ReferencedFromATestVisibleVariable.YES
                : Visibility.ReferencedFromATestVisibleVariable.NO;
        // The result is negated, so true means the type is not visible here.
        return !Visibility.isTypeVisibleInImplicitReferenceForReferenceExpressions(
            symbols.getAccessEvaluator(),
            getDefiningType(),
            type,
            Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
            Visibility.CheckGenericTypeArguments.NO,
            referencedFromATestVisibleVariable
        );
    }

    private boolean isLastVariableTestVisible(List<Variable> variables) {
        return !variables.isEmpty() && Iterables.getLast(variables).getModifiers().has(AnnotationTypeInfos.TEST_VISIBLE);
    }

    private boolean shouldThrowNpe() {
        // A dotted object needs a null check when it is an SObject or when the peel type is a
        // nested aggregate or a query result without SOQL.
        return !isNoopDottedExpression()
            && (dottedExpression.getType().getBasicType() == BasicType.SOBJECT
                || peelType == ReferenceExpressionUtil.PeelType.NESTED_AGGREGATE
                || peelType == ReferenceExpressionUtil.PeelType.QUERY_RESULT_WITHOUT_SOQL);
    }

    @Override
    public Location getLoc() {
        // The span runs from the first to the last entry in names and does not include the dotted
        // object.
        return Locations.from(names.get(0).getLoc(), Iterables.getLast(names).getLoc());
    }

    private void emitThrowNpe(Emitter emitter) {
        // For method references the error points at the last name; otherwise it points at the
        // owning expression.
        Location loc = reference == ReferenceType.METHOD && !names.isEmpty() ? Iterables.getLast(names).getLoc() : expression.getLoc();

        // The value is duplicated so that IFNONNULL consumes the copy; a non-null value jumps past
        // the throw and stays on the stack.
        emitter.emit(loc, Opcodes.DUP);
        Label branch = new Label();
        emitter.emitJump(loc, Opcodes.IFNONNULL, branch);

        emitter.emit(loc, SystemEmitMethods.THROW_NPE);

        emitter.emit(branch);
    }

    private void emitVariable(Emitter emitter, int index) {
        // The visitor on top of the emitter's stack decides how the variable is emitted;
        // VariableExpression pushes a load visitor before emitting this node.
        variables.get(index).accept(emitter.getVariableVisitors().peek(), contexts.get(index));
    }

    @Override
    public TypeInfo getType(Expression expression) {
        return getType();
    }

    @Override
    public Expression getDottedExpression() {
        return dottedExpression;
    }

    @Override
    public Expression getExpression() {
        return this;
    }

    @Override
    public List<Variable> getVariables() {
        return variables;
    }

    @Override
    public List<VariableVisitor.Context> getContexts() {
        return contexts;
    }

    @Override
    public List<Identifier> getNames() {
        return names;
    }

    @Override
    public IdentifierContext getContext() {
        return previousContext;
    }

    @Override
    public TypeInfo getFirstSObjectTypeInfo() {
        return firstSObjectTypeInfo;
    }

    private void setFirstSObjectTypeInfo(TypeInfo type) {
        // The first SObject type wins; later calls change nothing.
        if (firstSObjectTypeInfo == null && type.getBasicType() == BasicType.SOBJECT) {
            firstSObjectTypeInfo = type;
        }
    }

    @Override
    public Variable getSpecialStatic() {
        return specialStatic;
    }

    @Override
    public boolean shouldPeelSObject() {
        // Peeling is left to the owning expression only when this node has no names, because
        // otherwise the first variable here peeled during validate.
        return names.isEmpty() && peelType.isPeelable();
    }

    @Override
    public int getStaticNumberOfNamesBound() {
        return staticNumberOfNamesBound;
    }

    public boolean isNoopDottedExpression() {
        return dottedExpression == NOOP;
    }
}
