/*
 * Compiles an Apex trigger into a class with two generated public methods: a constructor whose
 * body only calls the super constructor, and execute, whose body is built from the trigger's
 * statement block. Header resolution looks up the trigger's target object as a type. Validation
 * depends on that result: it rejects a target that is unresolved or not an SObject, then reports
 * repeated usages and validates both methods. Emission writes the two methods with an empty second
 * list.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** An Apex trigger; its class's execute() runs the body. */
public class UserTrigger extends UserCompilation {
    /**
     * The parsed trigger; its name, target, usages and body are all read from here.
     */
    private final CompilationUnit.TriggerDeclUnit unit;
    /**
     * Fixed at construction and never changed: the generated constructor first, then execute.
     */
    private final List<Method> methods;
    /**
     * Set by resolveHeaders; validate reads it without a null check, so header resolution must run
     * first.
     */
    private TypeInfo targetType;

    public UserTrigger(SourceFile source, CompilationUnit.TriggerDeclUnit unit) {
        super(source, null, unit, unit.name);
        this.unit = unit;
        // Both methods take the trigger's own location, since neither has source text of its own.
        methods = ImmutableList.of(
                MethodFactory.create(this, generatedMethod("<init>", ModifierTypeInfos.PUBLIC).setLoc(getLoc()),
                        new SimpleStatement(this, SimpleStatement.Returnable.NO) {
                            @Override
                            public void emit(Emitter emitter) {
                                // The constructor body consists of the super call alone.
                                emitSuperCall(emitter);
                            }
                        }),
                MethodFactory.create(this, generatedMethod("execute", ModifierTypeInfos.PUBLIC).setLoc(getLoc()),
                        AstNodes.get().create(this, unit.body)));
    }

    @Override
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        // The target is looked up as a single-identifier type name with no type arguments,
        // resolved relative to this trigger's type.
        targetType = symbols.lookupTypeInfo(type, TypeRef._TypeRef(getTargetName(), ImmutableList.of(), 0));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        inScope(scope, () -> {
            if (visitor.visit(this, scope)) {
                methods.forEach(method -> method.traverse(visitor, scope));
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            Errors errors = scope.getErrors();
            errors.addIfError(this, IdentifierValidator.get().validate(type, unit.name.getValue(),
                    IdentifierValidator.Type.TRIGGER, true, false));
            // An invalid target ends validation here, so the usages and method bodies of that
            // trigger are not checked.
            if (!targetType.isResolved() || targetType.getBasicType() != BasicType.SOBJECT) {
                errors.markInvalid(this, unit.target.getLoc(), I18nSupport.getLabel("invalid.trigger.object", unit.target.getValue()));
                return;
            }
            Set<TriggerUsage> usages = new HashSet<>();
            for (TriggerUsage usage : unit.usages) {
                // HashSet.add returns false for a repeat, so three identical usages produce two
                // errors, one for each extra copy.
                if (!usages.add(usage)) {
                    errors.markInvalid(this, I18nSupport.getLabel("duplicate.trigger.usage", usage));
                }
            }
            methods.forEach(method -> method.validate(symbols, scope));
        });
    }

    @Override
    public void emit(Emitter emitter) {
        emit(emitter, methods, ImmutableList.of());
    }

    /** Null until headers are resolved. */
    public TypeInfo getTargetType() {
        return targetType;
    }

    /**
     * Wraps the single target identifier in a list, the name form that TypeRef takes.
     */
    public List<Identifier> getTargetName() {
        return ImmutableList.of(unit.target);
    }
}
