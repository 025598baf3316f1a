/*
 * Checks where a read-only annotation may appear on a method. A static method is passed to a
 * shared rule that requires either a web-service modifier or a remote-action annotation. An
 * instance method is accepted only as a one-parameter execute method that implements the
 * schedulable contract, and otherwise gets a node error. Field and type contexts throw, and one
 * shared instance is handed out by get.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

public class ReadOnlyContextRule implements AnnotationContextRule {
    /**
     * The rule keeps no per-call state, so one instance serves every caller.
     */
    private static final ReadOnlyContextRule INSTANCE = new ReadOnlyContextRule();

    private ReadOnlyContextRule() {}

    public static ReadOnlyContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        if (context.getModifiers().has(ModifierTypeInfos.STATIC)) {
            // The annotation's name is passed along to the shared any-modifier rule.
            AnnotationRules.requiredAnyModifier(ModifierTypeInfos.WEB_SERVICE, AnnotationTypeInfos.REMOTE_ACTION)
                    .validate(context, context.getModifiers(), AnnotationTypeInfos.READ_ONLY.toString());
        } else {
            /*
             * On instance methods @ReadOnly is only allowed when the method implements
             * execute(SchedulableContext) of the Schedulable interface.
             */
            final TypeInfo schedulable = context.getSymbols().lookupTypeInfo(context.getDefiningType(), InternalTypeInfos.SYSTEM_SCHEDULABLE);
            // Both system types are resolved relative to the defining type, so lookup follows that
            // type's visibility.
            final TypeInfo schedulableContext = context.getSymbols().lookupTypeInfo(context.getDefiningType(), InternalTypeInfos.SYSTEM_SCHEDULABLE_CONTEXT);

            // The conditions short-circuit in order, so getOnlyElement runs only after the size
            // check has confirmed exactly one parameter. The name test ignores case, so
            // "Execute(SchedulableContext sc)" in a class assignable to Schedulable passes, while
            // a two-parameter execute is reported.
            if (!context.getMethodInfo().getName().equalsIgnoreCase("execute")
                    || context.getMethodInfo().getParameters().size() != 1
                    || !Distance.get().canAssign(context.getDefiningType(), context.getDefiningType(), schedulable)
                    || !TypeInfoEquivalence.isEquivalent(MoreIterables.getOnlyElement(context.getMethodInfo().getParameterTypes()), schedulableContext)
            ) {
                context.addNodeError(I18nSupport.getLabel("invalid.read.only"));
            }
        }
    }

    @Override
    public void validate(FieldContext context) {
        // This rule is applied only to methods, so a field context is treated as unreachable.
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
