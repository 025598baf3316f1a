/*
 * Represents one name=value parameter on an annotation, either written in source or supplied as a
 * default. validate looks the name up among the annotation type's properties, checks that the
 * value fits the property's type, then runs the property's rules. Those rules need an enclosing
 * ModifierNode in the scope. emit converts the value to a Boolean, Integer or String by the
 * property's type and hands it to the current annotation visitor, so it relies on validate having
 * accepted the name and value.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRule;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.primitives.Ints;

import java.util.Comparator;
import java.util.Locale;

/** A name=value annotation parameter, written or defaulted. */
public class AnnotationParameter implements AstNode {
    /**
     * Orders by name ignoring case, using the root locale so the order does not depend on the
     * default locale.
     */
    public static final Comparator<AnnotationParameter> NAME_COMPARATOR =
            Comparator.comparing(parameter -> parameter.name.toLowerCase(Locale.ROOT));

    private final Annotation annotation;
    private final Location loc;
    private final String name;
    private final AnnotationValue value;
    private final boolean isDefault;

    private AnnotationParameter(Annotation annotation, Location loc, String name, AnnotationValue value, boolean isDefault) {
        this.annotation = annotation;
        this.loc = loc;
        this.name = name;
        this.value = value;
        this.isDefault = isDefault;
    }

    public static AnnotationParameter create(Annotation annotation, Location loc, String name, AnnotationValue value) {
        return new AnnotationParameter(annotation, loc, name, value, false);
    }

    public static AnnotationParameter createDefault(Annotation annotation, Location loc, String name, AnnotationValue value) {
        return new AnnotationParameter(annotation, loc, name, value, true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The property is found by the name as written; an unknown name is an error and stops
        // further checks.
        AnnotationProperty property = getProperty();
        if (property == null) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("annotation.property.not.supported", name, getAnnotationType()));
            return;
        }
        if (!hasValueOfType(property.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.bad.type",
                    property.getName(), getAnnotationType(), property.getType()));
            return;
        }
        // Assumes a ModifierNode encloses this parameter in the scope; its context is what each
        // rule checks against.
        ModifierNode modifiers = scope.find(ModifierNode.class);
        for (AnnotationPropertyRule rule : property.getRules()) {
            // A rule is applied only if it lists the property's type among its allowed types.
            if (rule.getAllowedTypes().contains(property.getType())) {
                rule.validate(modifiers.getContext(), this);
            }
        }
    }

    private boolean hasValueOfType(AnnotationProperty.Type type) {
        boolean isString = value instanceof AnnotationValue.StringAnnotationValue;
        // Defaults are filled in as strings whatever their type.
        return type == AnnotationProperty.Type.BOOLEAN ? !isString || isDefault
                : isString && (type != AnnotationProperty.Type.INTEGER || Ints.tryParse(getValueAsString().trim()) != null);
    }

    @Override
    public void emit(Emitter emitter) {
        AnnotationProperty.Type type = getProperty().getType();
        // Boolean.valueOf yields true only for true in any letter case, so a default string TRUE
        // emits true and any other text emits false.
        Object emitted = type == AnnotationProperty.Type.BOOLEAN ? (Object) Boolean.valueOf(getValueAsString())
                : type == AnnotationProperty.Type.INTEGER ? (Object) getIntegerValue()
                : getValueAsString();
        // The visitor set by the enclosing field's or method's emit receives the value under the
        // property's declared name, not the name as written.
        emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getProperty().getName(), emitted);
    }

    public AnnotationProperty getProperty() {
        return getAnnotationType().getProperties().get(name);
    }

    public ModifierOrAnnotationTypeInfo getAnnotationType() {
        return annotation.getType();
    }

    public String getValueAsString() {
        if (value instanceof AnnotationValue.StringAnnotationValue) {
            return ((AnnotationValue.StringAnnotationValue) value).value;
        }
        // Any value that is neither a string nor true reads as false.
        return value instanceof AnnotationValue.TrueAnnotationValue ? "true" : "false";
    }

    public String getStringValue() {
        return getValueAsString();
    }

    public int getIntegerValue() {
        // Throws NumberFormatException for text that is not a number; validate's type check
        // rejects such values for INTEGER properties.
        return Integer.parseInt(getValueAsString().trim());
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return annotation.getDefiningType();
    }
}
