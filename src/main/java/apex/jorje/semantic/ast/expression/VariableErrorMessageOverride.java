package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/** The message for an unresolved variable; names a missing SObject field with its SObject. */
public final class VariableErrorMessageOverride {
    private VariableErrorMessageOverride() {
    }

    public static String get(SymbolResolver symbols, TypeInfo definingType, TypeInfo type, String name) {
        // On an SObject type the message names the field and the object; any other type, null
        // included, gets the plain variable message.
        return type != null && type.getBasicType() == BasicType.SOBJECT
            ? I18nSupport.getLabel("invalid.field", name, type.getApexName())
            : I18nSupport.getLabel("variable.does.not.exist", name);
    }
}
