/*
 * Turns one parsed annotation into a semantic node that can be resolved, validated and emitted to
 * bytecode. The constructor gathers the parameters into a case-insensitive map. A lone unkeyed
 * string is stored under VALUE and marks the annotation as tolerable when invalid.
 * resolve(Version) is expected to run before validate and emit, since both dereference getType();
 * it picks the standard type or the unresolved placeholder and fills in default parameters.
 * validate then checks each parameter and every required property, and emit writes the annotation
 * and its emittable parameters in name order.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;
import com.google.common.collect.MoreMaps;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Logger;

public class Annotation extends ModifierOrAnnotation {
    public static final String VALUE = "value";

    private static final Logger LOGGER =
            Logger.getLogger(Annotation.class.getName());

    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;
    /**
     * Case-insensitive, so a later key that differs only in case replaces the earlier parameter.
     * resolve also adds default parameters here.
     */
    private final Map<String, AnnotationParameter> parameters;
    /**
     * True only when the unkeyed string form was used; an unresolved type is then only logged, and
     * emit skips the annotation even when its type resolves.
     */
    private final boolean canIgnoreIfInvalid;
    /**
     * Set from outside through setDefiningType; read only by getDefiningType and the log message
     * in validate.
     */
    private TypeInfo definingType;

    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {
        this.astAnnotation = astAnnotation;
        Map<String, AnnotationParameter> parameters = MoreMaps.newCaseInsensitiveMap();
        boolean canIgnoreIfInvalid = false;
        for (final apex.jorje.data.ast.AnnotationParameter parameter :
                AstNodes.filterNotNull(astAnnotation.parameters)){
            // |= accumulates over all parameters, so a single string-form parameter is enough to
            // set the flag.
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // The parser creates this string only if there is a single parameter and
                    // it has no key, like @InvocableVariable('blah')
                    assert astAnnotation.parameters.size() == 1;
                    parameters.put(VALUE,
                            AnnotationParameter.create(Annotation.this, x.loc, VALUE,
                                    AnnotationValue._StringAnnotationValue(x.loc, x.value)));
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {
                    parameters.put(x.key.getValue(),
                            AnnotationParameter.create(Annotation.this, x.loc, x.key.getValue(), x.value));
                    return false;
                }
            });
        }

        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Parameters are traversed only when visit returns true, but visitEnd runs in both cases.
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        final Errors errors = scope.getErrors();

        // Returning early means no parameter or property check runs against an unresolved type,
        // tolerated or not.
        if (!getType().isResolved()) {
            if (!canIgnoreIfInvalid) {
                errors.markInvalid(this, I18nSupport.getLabel("invalid.unresolved.annotation", astAnnotation.name.getValue()));
            } else {
                // Invalid annotation: tolerated for now, but it should be removed.
                LOGGER.info("INVALID ANNOTATION!!! W-3993237 we allow it but it should be removed. defining type: "
                        + definingType + " name: "
                        + astAnnotation.name.getValue() + " location: " + astAnnotation.loc);
            }
            return;
        }

        for (final AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // A property counts as supplied when any parameter with its name exists, including
        // defaults added by resolve, so only required properties without a default can be reported
        // here.
        final Predicate<AnnotationProperty> missingProperty = p -> !parameters.containsKey(p.getName());
        final Predicate<AnnotationProperty> isRequired = AnnotationProperty::isRequired;

        getType().getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(isRequired))
                .forEach(property -> scope.getErrors()
                        .markInvalid(this,
                                I18nSupport.getLabel("annotation.property.missing", property.getName())));

        // Each parameter marked invalid in its own validate above also makes the whole annotation
        // invalid.
        if (errors.isInvalid(parameters.values())) {
            errors.markInvalid(this);
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        // emit annotation to the bytecode if the annotation type allows it
        // and it is a valid annotation
        if(getType().isBytecodeVisible() &&
           !canIgnoreIfInvalid) {
            // Visible flag true on the annotation visitor, then each kept parameter adds its own
            // value to that same visitor.
            emitter.getAnnotationVisitor()
                    .get()
                    .getAnnotationVisitor()
                    .visit(getType().getBytecodeName(), true);

            // Sorting by NAME_COMPARATOR fixes the bytecode order regardless of map order;
            // parameters whose property says shouldEmit false are dropped after sorting.
            parameters.values()
                    .stream()
                    .sorted(AnnotationParameter.NAME_COMPARATOR)
                    .filter(param -> param.getProperty().shouldEmit())
                    .forEach(param -> param.emit(emitter));
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public void setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
    }

    @Override
    public Location getLoc() {
        return astAnnotation.loc;
    }

    public void resolve(Version version) {
        // A second call keeps the first type and adds no defaults again.
        if (getType() != null) {
            return;
        }

        ModifierOrAnnotationTypeInfo standardTypeInfo = TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.getValue());
        // Unknown names get the shared unresolved annotation type instead of null, so later
        // getType() calls in validate and emit never return null.
        setType(MoreObjects.firstNonNull(standardTypeInfo, UnresolvedTypeInfoFactory.getAnnotation()));

        final Predicate<AnnotationProperty> missingProperty = p -> !parameters.containsKey(p.getName());
        final Predicate<AnnotationProperty> hasDefault = AnnotationProperty::hasDefaultValue;

        // Defaults get Locations.NONE, which MinVersion, MaxVersion and NotAllowedRule test with
        // Locations.isReal to skip them; the value is the property's default for the given
        // version, stored as a string.
        getType().getProperties().values().stream()
                .filter(missingProperty.and(hasDefault))
                .forEach(property -> {
                    AnnotationParameter parameter =
                            AnnotationParameter.createDefault(this, Locations.NONE, property.getName(),
                                    AnnotationValue._StringAnnotationValue(Locations.NONE, property.getDefaultValue().get(version).toString()));
                    parameters.put(property.getName(), parameter);
                });
    }

    @Override
    public String toString() {
        return astAnnotation.toString();
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Lookup ignores case and returns null when no parameter of that name exists.
        return parameters.get(name);
    }

    public Collection<AnnotationParameter> getParameters() {
        // Values view of the map, so it also shows defaults added later by resolve.
        return parameters.values();
    }
}
