package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;

import static apex.jorje.data.Locations.NONE;

/**
 * An Apex trigger on an SObject, compiled to a class whose execute() runs the trigger's body.
 */
public class UserTrigger extends Compilation {
    private static final ModifierGroup PUBLIC = ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC).build();

    private final CompilationUnit.TriggerDeclUnit unit;
    private final TypeInfo triggerType;
    private final ModifierNode modifiers;
    private final List<Method> methods;
    private final AdditionalInfo additionalInfo;
    private TypeInfo targetType;

    public UserTrigger(SourceFile source, CompilationUnit.TriggerDeclUnit unit) {
        this.unit = unit;
        triggerType = StandardTypeInfoImpl.builder().setViaSource(source, null, unit).build();
        modifiers = new ModifierNode(this, triggerType.getModifiers());
        Statement constructor = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(NONE, Opcodes.ALOAD, 0);
                emitter.emit(NONE, new AsmMethod(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V"));
            }
        };
        methods = ImmutableList.of(
                MethodFactory.create(this, method("<init>"), constructor),
                MethodFactory.create(this, method("execute"), AstNodes.get().create(this, unit.body)));
        additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
    }

    private StandardMethodInfo.Builder method(String name) {
        return StandardMethodInfo.builder()
                .setDefiningType(triggerType)
                .setReturnType(TypeInfos.VOID)
                .setName(name)
                .setModifiers(PUBLIC)
                .setGenerated(Generated.ANONYMOUS)
                .setLoc(unit.name.getLoc());
    }

    @Override
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        targetType = symbols.lookupTypeInfo(triggerType, TypeRef._TypeRef(getTargetName(), ImmutableList.of(), 0));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                methods.forEach(method -> method.traverse(visitor, scope));
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * The target must be an SObject type and each usage (before insert, ...) may be named once.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            Errors errors = scope.getErrors();
            errors.addIfError(this, IdentifierValidator.get().validate(triggerType, unit.name.getValue(),
                    IdentifierValidator.Type.TRIGGER, true, false));
            if (!targetType.isResolved() || targetType.getBasicType() != BasicType.SOBJECT) {
                errors.markInvalid(this, unit.target.getLoc(), I18nSupport.getLabel("invalid.trigger.object", unit.target.getValue()));
                return;
            }
            Set<TriggerUsage> usages = new HashSet<>();
            for (TriggerUsage usage : unit.usages) {
                if (!usages.add(usage)) {
                    errors.markInvalid(this, I18nSupport.getLabel("duplicate.trigger.usage", usage));
                }
            }
            methods.forEach(method -> method.validate(symbols, scope));
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationUtil.emit(emitter, this, modifiers, additionalInfo, ImmutableList.<AstNode>copyOf(methods), ImmutableList.of());
    }

    /**
     * The SObject type the trigger is on; null until headers are resolved.
     */
    public TypeInfo getTargetType() {
        return targetType;
    }

    public List<Identifier> getTargetName() {
        return ImmutableList.of(unit.target);
    }

    @Override
    public Location getLoc() {
        return unit.name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return triggerType;
    }
}
