/*
 * Three stateless validators check a method call against the type that defines the called method,
 * chained so that each stricter check falls back to a looser one. The list check reports a custom
 * setting that is not of the LIST kind and otherwise runs the standard check. The standard check
 * reports an SObject type that is not a custom setting and otherwise runs the visibility check.
 * The visibility check reports an SObject type that is not visible to the type holding the call,
 * and ignores any type that is not an SObject. An error at one step returns without running the
 * later steps.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public final class CustomSettingsValidators {

    private CustomSettingsValidators() {}

    public static class StandardCustomSettingsValidator implements BuiltInMethodValidator {

        /**
         * Each validator is one shared instance behind a private constructor, reached through
         * get().
         */
        private static final StandardCustomSettingsValidator INSTANCE =
                new StandardCustomSettingsValidator();

        private StandardCustomSettingsValidator() {}

        public static StandardCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public void validate(SymbolResolver symbols,
                ValidationScope scope,
                MethodCallExpression expression) {
            // getMethod().get() requires the call to have a resolved method; an empty Optional
            // throws NoSuchElementException here.
            expression.getMethod().get().getDefiningType()
                    .accept(new TypeInfoVisitor.Default<Void>() {
                        @Override
                        protected Void _default(TypeInfo type) {
                            VisibilityCustomSettingsValidator.get()
                                    .validate(symbols, scope, expression);
                            return null;
                        }

                        @Override
                        public Void visit(SObjectTypeInfo type) {
                            // An SObject that is not a custom setting is marked invalid and stops
                            // here. A custom setting falls through to _default and so on to the
                            // visibility check.
                            if (!type.getMetadata().isCustomSetting()) {
                                scope.getErrors().markInvalid(expression,
                                        I18nSupport.getLabel("invalid.custom.settings"));
                                return null;
                            } else {
                                return _default(type);
                            }
                        }
                    });
        }

    }

    public static class GetAllCustomSettingsValidator implements BuiltInMethodValidator {

        private static final GetAllCustomSettingsValidator INSTANCE =
                new GetAllCustomSettingsValidator();

        private GetAllCustomSettingsValidator() {}

        public static GetAllCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public void validate(SymbolResolver symbols,
                ValidationScope scope,
                MethodCallExpression expression) {
            // Same precondition as the standard check: the call's method must already be resolved.
            expression.getMethod().get().getDefiningType()
                    .accept(new TypeInfoVisitor.Default<Void>() {
                        @Override
                        protected Void _default(TypeInfo type) {
                            StandardCustomSettingsValidator.get()
                                    .validate(symbols, scope, expression);
                            return null;
                        }

                        @Override
                        public Void visit(SObjectTypeInfo type) {
                            // Only a custom setting whose kind is not LIST is rejected here. A
                            // LIST custom setting, or an SObject that is not a custom setting at
                            // all, goes on to the standard check, which then rejects the latter
                            // with its own message.
                            if (type.getMetadata().isCustomSetting() &&
                                type.getMetadata().getCustomSettingType()
                                    != SObjectMetadata.CustomSettingType.LIST) {
                                scope.getErrors().markInvalid(expression,
                                        I18nSupport.getLabel("method.only.list.custom.settings",
                                                type));
                                return null;
                            } else {
                                return _default(type);
                            }
                        }
                    });
        }
    }

    public static class VisibilityCustomSettingsValidator implements BuiltInMethodValidator {

        private static final VisibilityCustomSettingsValidator INSTANCE =
                new VisibilityCustomSettingsValidator();

        private VisibilityCustomSettingsValidator() {}

        public static VisibilityCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public void validate(SymbolResolver symbols,
                ValidationScope scope,
                MethodCallExpression expression) {
            expression.getMethod().get().getDefiningType()
                    .accept(new TypeInfoVisitor.Default<Void>() {
                        // Defining types that are not SObjects have no visibility rule and add no
                        // error.
                        @Override
                        protected Void _default(TypeInfo type) {
                            return null;
                        }

                        @Override
                        public Void visit(SObjectTypeInfo type) {
                            // Visibility is judged by the resolver's access evaluator, between the
                            // setting's type and the type in which the call expression is defined.
                            if (!symbols.getAccessEvaluator().isSetupEntityVisibleToType(type,
                                                expression.getDefiningType())) {
                                scope.getErrors().markInvalid(expression,
                                        I18nSupport.getLabel("custom.settings.namespace.not.visible"));
                            }
                            return null;
                        }
                    });
        }
    }
}
