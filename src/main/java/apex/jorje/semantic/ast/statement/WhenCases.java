/*
 * Builds the semantic nodes for switch when clauses from parser nodes, making an identifier case
 * for enum-style names and a literal case for expressions. Both kinds take their defining type
 * from the owning switch. A literal case computes its constant when it is built and checks the
 * expression's shape in validate. An identifier case resolves its field only inside validate, so
 * validate must run before emit, getFieldInfo or getValue return anything useful.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class WhenCases {
    private WhenCases() {}

    public static WhenCase create(final SwitchStatement switchStatement, apex.jorje.data.ast.WhenCase whenCase) {
        return whenCase.match(new apex.jorje.data.ast.WhenCase.MatchBlock<WhenCase>() {
            @Override
            public WhenCase _case(apex.jorje.data.ast.WhenCase.EnumCase x) {
                return new IdentifierCase(switchStatement, x.identifiers);
            }

            @Override
            public WhenCase _case(apex.jorje.data.ast.WhenCase.LiteralCase x) {
                return new LiteralCase(switchStatement, x.expr);
            }
        });
    }

    /**
     * Turns any non-null constant into its string form, e.g. Integer 5 becomes "5", and leaves
     * null as null.
     */
    private static Object toStringOrNull(Object literalValue) {
        return literalValue == null ? null : String.valueOf(literalValue);
    }

    public static class LiteralCase implements WhenCase {
        private final SwitchStatement switchStatement;
        private final Expression expression;
        private final Object literalValue;

        LiteralCase(SwitchStatement switchStatement, Expr expr) {
            this.switchStatement = switchStatement;
            this.expression = AstNodes.get().create(switchStatement, expr);
            // The constant is taken from the raw parser expression, and a null result is treated
            // below as not a constant.
            this.literalValue = ConstantValue.get(expr);
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // Children are visited only when the visitor asks to descend.
            if (visitor.visit(this, scope)) {
                expression.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        }

        @Override
        public Location getLoc() {
            return expression.getLoc();
        }

        @Override
        public TypeInfo getType() {
            return expression.getType();
        }

        @Override
        public void validate(final SymbolResolver symbols, final ValidationScope scope) {
            // The expression is validated first, and then only its top node is inspected, because
            // every visit below returns false and stops descent.
            expression.validate(symbols, scope);

            // Any node type without its own override falls to defaultVisit and is reported, e.g.
            // "when a + b".
            expression.traverse(new AstVisitor<ValidationScope>(){
                @Override
                protected boolean defaultVisit() {
                    // Only literals and negation prefix expressions are allowed
                    scope.getErrors().markInvalid(
                            LiteralCase.this, I18nSupport.getLabel("when.clause.literal.or.valid.constant"));
                    return false;
                }

                @Override
                public boolean visit(LiteralExpression node, ValidationScope scope) {
                    // Literals are allowed
                    return false;
                }

                @Override
                public boolean visit(PrefixExpression node, ValidationScope scope) {
                    // Negation prefix expressions are allowed
                    if (literalValue == null)
                        defaultVisit();

                    // A prefix expression such as "-5" passes only when a constant value was
                    // computed for it.
                    return false;
                }
            }, scope);
        }

        @Override
        public void emit(Emitter emitter) {
            expression.emit(emitter);
        }

        @Override
        public TypeInfo getDefiningType() {
            return switchStatement.getDefiningType();
        }

        @Override
        public Object getValue() {
            return toStringOrNull(literalValue);
        }
    }

    public static class IdentifierCase implements WhenCase {
        private final SwitchStatement switchStatement;
        private final List<Identifier> identifiers;
        private final Identifier lastIdentifier;

        /**
         * Both fields stay null until validate runs.
         */
        private Object literalOrEnumName;
        private FieldInfo field;

        IdentifierCase(SwitchStatement switchStatement, List<Identifier> identifiers) {
            this.switchStatement = switchStatement;
            this.identifiers = identifiers;
            this.lastIdentifier = Iterables.getLast(identifiers);
        }

        public FieldInfo getFieldInfo() {
            return field;
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // An identifier case has no child nodes to traverse.
            visitor.visit(this, scope);
            visitor.visitEnd(this, scope);
        }

        @Override
        public Object getValue() {
            return toStringOrNull(literalOrEnumName);
        }

        @Override
        public void validate(final SymbolResolver symbols, final ValidationScope scope) {
            final TypeInfo switchType = switchStatement.getExpressionType();

            final Errors errors = scope.getErrors();

            final TypeInfo qualifiedType;
            // A single name is looked up in the enum itself for an enum switch, and otherwise
            // among the statics of the defining type. For "when Foo.BAR", Foo is resolved as a
            // type and BAR is looked up in it.
            if (identifiers.size() <= 1) {
                // If you only have one identifier inside a switch, it's either an enum case
                // or the name of a (constant static) variable
                if (switchType.getUnitType() == UnitType.ENUM) {
                    qualifiedType = switchType;
                } else {
                    qualifiedType = getDefiningType();
                }
            } else {
                qualifiedType = symbols.lookupTypeInfoIdentifiers(getDefiningType(), MoreLists.removeLast(identifiers), ReferenceType.LOAD);
            }

            // The field is stored even when lookup fails, so getFieldInfo returns null after a
            // failed validate.
            FieldInfo field = qualifiedType.fields().get(symbols, getDefiningType(), lastIdentifier.getValue(),
                    FieldTable.LookupMode.STATIC_VARIABLE);
            this.field = field;

            if (field == null) {
                errors.markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", lastIdentifier.getValue()));
                return;
            }

            // API visibility is checked only when the field's type has been resolved.
            if (field.getType().isResolved()) {
                scope.getErrors().addIfError(this, getLoc(),
                        VisibleApiVersionUtil.checkApiVisible(symbols.getAccessEvaluator(), getDefiningType(), field.getName(), field.getModifiers(), field.getMemberType()));
            }

            final VariableVisitor.Context context = new VariableVisitor.Context(lastIdentifier.getLoc());
            final VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);
            // If the load visitor rejects the field, the remaining checks are skipped.
            if (!field.accept(visitor, context)) {
                return;
            }

            // check if it's an enum
            if (qualifiedType.getUnitType() != UnitType.ENUM) {

                // if identifier in switch is allowed
                if (symbols.getAccessEvaluator().allowIdentifiersInSwitch()) {
                    // Both checks below run independently, so a non-final variable with no
                    // constant value gets two errors.
                    literalOrEnumName = field.getValue();

                    // It should have all Static final modifiers
                    if (!field.getModifiers().all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL)) {
                        // add a error to the error list
                        errors.markInvalid(this, I18nSupport.getLabel("invalid.when.field.constant", field.getName()));
                    }

                    if (literalOrEnumName == null) {
                        // no value, thus it is not a constant var
                        errors.markInvalid(this, I18nSupport.getLabel("invalid.when.field.literal", field.getName()));
                    }
                } else {
                    // When the access evaluator does not allow identifiers in a switch, a non-enum
                    // name is rejected outright.
                    errors.markInvalid(
                            this, I18nSupport.getLabel("invalid.switch.enum", field.getName()));
                    return;
                }
            } else {
                // Otherwise, it should be an enum
                if (identifiers.size() > 1) {
                    // "when Color.RED" is flagged, but the enum name is still recorded below.
                    errors.markInvalid(this, I18nSupport.getLabel("invalid.fully.qualified.enum"));
                }
                literalOrEnumName = field.getName();
            }
        }

        @Override
        public void emit(Emitter emitter) {
            // This loads the case value with a static field read, which relies on validate having
            // set the field.
            emitter.emitField(lastIdentifier.getLoc(), Opcodes.GETSTATIC, field);
        }

        @Override
        public TypeInfo getDefiningType() {
            return switchStatement.getDefiningType();
        }

        @Override
        public Location getLoc() {
            return lastIdentifier.getLoc();
        }

        @Override
        public TypeInfo getType() {
            // The case reports the switch expression's type rather than the field's declared type.
            return this.switchStatement.getExpressionType();
        }
    }
}
