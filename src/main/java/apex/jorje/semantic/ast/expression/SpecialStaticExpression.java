/*
 * Resolves System.Label, Label, Page and Trigger qualified names into synthetic global static
 * fields. get checks the qualifier, rejects class references and assignments, and finds the
 * field's type from the trigger variables, the labels of the defining type's namespace or the page
 * references. It then attaches a load emitter that fetches the value at run time; the store
 * emitter does nothing.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;

/** Label.X, Page.X and Trigger.x names, read as static fields at run time. */
public final class SpecialStaticExpression {
    private SpecialStaticExpression() {
    }

    /** Null when not a special static. */
    public static Variable get(ValidationScope scope, ReferenceExpression expression, TypeInfo definingType, ReferenceType reference,
        List<Identifier> names, Identifier lastName) {
        // A method is called on the label or page, so its name is the last of the names.
        boolean method = reference == ReferenceType.METHOD;
        String qualifier = qualifier(method ? MoreLists.removeLast(names) : names);
        if (qualifier == null || reference == ReferenceType.CLASS) {
            return null;
        }
        // Example: `System.Label.Greeting` has names System, Label and last name Greeting, so the
        // qualifier is label and the field is Greeting.
        Identifier nameId = method ? Iterables.getLast(names) : lastName;
        String name = nameId.getValue();
        // Checked only after the qualifier matched, so writing to Label.X is reported, while
        // ordinary names return null without an error for normal resolution.
        if (reference == ReferenceType.STORE) {
            expression.markInvalid(scope, "invalid.expression.assignment");
            return null;
        }
        TypeInfo type;
        DynamicFieldInfo.VariableEmitter load;
        if (qualifier.equals("trigger")) {
            type = TriggerVariableExpression.typeOf(name, scope);
            load = (emitter, info, context) -> TriggerVariableExpression.emitGet(emitter, context.loc, info.getName(), info.getType());
        } else if (qualifier.equals("label")) {
            // A label is typed String only when the symbol provider knows it for the defining
            // type's namespace.
            type = scope.getSymbols().getSymbolProvider().hasLabelField(definingType, definingType.getNamespace(), name) ? TypeInfos.STRING : null;
            load = (emitter, info, context) -> {
                emitter.push(context.loc, info.getName());
                emitter.emit(context.loc, SystemEmitMethods.GET_LABEL);
            };
        } else {
            type = scope.getSymbols().getSymbolProvider().getPageReference(definingType, name) != null
                ? ExpressionUtil.systemType(scope.getSymbols(), definingType, nameId.getLoc(), "PageReference")
                : null;
            load = (emitter, info, context) -> {
                emitter.push(context.loc, info.getName());
                emitter.emit(context.loc, SystemEmitMethods.GET_PAGE_REFERENCE);
                Expression.checkCast(emitter, context.loc, info.getType());
            };
        }
        if (type == null) {
            // Keys follow the qualifier, such as label.does.not.exist, page.does.not.exist or
            // trigger.does.not.exist.
            expression.markInvalid(scope, qualifier + ".does.not.exist", name);
            return null;
        }
        return DynamicFieldInfo.builder()
            .setName(name)
            .setModifiers(ModifierGroups.GLOBAL_STATIC)
            .setDefiningType(definingType)
            .setType(type)
            .setLoadEmitter(load)
            .setStoreEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
            .build();
    }

    private static String qualifier(List<Identifier> names) {
        int size = names.size();
        // Accepts one name, or System plus one name; three or more names, or two whose first is
        // not System, are not special.
        if (size == 0 || size > 2 || size == 2 && !names.get(0).getValue().equalsIgnoreCase("system")) {
            return null;
        }
        String last = names.get(size - 1).getValue().toLowerCase();
        // Matching ignores case, and the lowercase form is returned, which get compares against.
        return last.equals("label") || last.equals("page") || last.equals("trigger") ? last : null;
    }
}
