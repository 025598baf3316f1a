/*
 * Shared base of the user-declared compilations. It builds the type info from source and holds the
 * modifiers node, the AdditionalInfo node and the declared name. It provides helpers for the
 * subclasses: balanced scope push and pop, declaration checks, resolving superclass and interface
 * references with error reporting, a builder for generated methods, and the bytecode for an
 * implicit super() call. Its emit method produces this type's class bytes inside a fresh type
 * context, then emits each inner type and gathers all outputs.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import org.objectweb.asm.Opcodes;

import static apex.jorje.data.Locations.NONE;

/** Shared base of classes, interfaces and triggers. */
abstract class UserCompilation extends Compilation {
    final TypeInfo type;
    final ModifierNode modifiers;
    final AdditionalInfo additionalInfo;
    private final Identifier name;

    UserCompilation(SourceFile source, AstNode definingNode, CompilationUnit unit, Identifier name) {
        this.name = name;
        // The defining node's type is passed as the surrounding type, so inner types are built
        // within their enclosing type.
        type = StandardTypeInfoImpl.builder().setViaSource(source, AstNodes.getDefiningType(definingNode), unit).build();
        modifiers = new ModifierNode(this, type.getModifiers());
        // The node is built with this compilation as its defining node, so its location and type
        // are this compilation's.
        additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
    }

    void inScope(Scope scope, Runnable body) {
        scope.push(this);
        // pop runs in finally, so the scope stays balanced even when the body throws.
        try {
            body.run();
        } finally {
            scope.pop(this);
        }
    }

    void validateDeclaration(Errors errors, IdentifierValidator.Type kind) {
        // Both checks run, and each adds its own error independently.
        errors.addIfError(this, CompilationUtil.validateHasTopLevelModifiers(this));
        errors.addIfError(this, IdentifierValidator.get().validate(type, name.getValue(), kind,
                TypeInfoUtil.isTopLevel(type), type.getCodeUnitDetails().isTrusted()));
    }

    /** Null, with an error, when not found or not of that kind. */
    TypeInfo resolveParent(SymbolResolver symbols, ValidationScope scope, TypeRef ref, boolean isInterface) {
        TypeInfo parent = symbols.lookupTypeInfo(type, ref);
        // An unresolved reference is reported at the reference's location, and the caller drops
        // it.
        if (!parent.isResolved()) {
            scope.getErrors().markInvalid(this, ref.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", ref));
            return null;
        }
        // An interface reference must name an interface. A superclass must be a class marked
        // virtual or abstract, so extending a plain class gives invalid.superclass.
        boolean valid = isInterface
                ? parent.getUnitType() == UnitType.INTERFACE
                : parent.getUnitType() == UnitType.CLASS && (parent.getModifiers().has(ModifierTypeInfos.VIRTUAL)
                        || parent.getModifiers().has(ModifierTypeInfos.ABSTRACT));
        if (!valid) {
            scope.getErrors().markInvalid(this, ref.getLoc(),
                    I18nSupport.getLabel(isInterface ? "invalid.interface" : "invalid.superclass", ref));
            return null;
        }
        return parent;
    }

    void resolveInterfaces(SymbolResolver symbols, ValidationScope scope, List<TypeRef> refs) {
        // Invalid references are dropped, so the stored list keeps only the valid interfaces, in
        // declared order.
        type.parents().setInterfaces(refs.stream()
                .map(ref -> resolveParent(symbols, scope, ref, true))
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList()));
    }

    StandardMethodInfo.Builder generatedMethod(String name, ModifierTypeInfo modifier) {
        // Gives a void, anonymous generated method with a single modifier. Callers add what else
        // they need, such as a location.
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setReturnType(TypeInfos.VOID)
                .setName(name)
                .setModifiers(ModifierGroup.builder().addModifiers(modifier).build())
                .setGenerated(Generated.ANONYMOUS);
    }

    void emitSuperCall(Emitter emitter) {
        TypeInfo superType = type.parents().superType();
        // Loads this from slot 0 and then calls the no-argument <init> of the erased supertype, or
        // of java/lang/Object when there is no supertype.
        emitter.emitVar(NONE, Opcodes.ALOAD, 0);
        emitter.emit(NONE, new AsmMethod(Opcodes.INVOKESPECIAL,
                superType == null ? "java/lang/Object" : TypeEraser.eraseBytecodeName(superType), "<init>", "()V"));
    }

    void emit(Emitter emitter, List<? extends AstNode> members, List<Compilation> innerTypes) {
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(type).build();
        // Pushing a new context with its own class writer makes the AdditionalInfo and member
        // emits write into this type's class.
        emitter.getTypeStack().push(clazz);
        byte[] bytes;
        try {
            // The annotation visitor points at this class only while the modifiers emit, then is
            // unset so later emission does not target it.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            additionalInfo.emitAnnotation(emitter);
            members.forEach(member -> member.emit(emitter));
            additionalInfo.emit(emitter);
        } finally {
            // The bytes are read and the context popped in finally, which keeps the type stack
            // balanced when emission throws.
            bytes = CompilationUtil.getBytesOrAddTooLargeError(clazz.getClassWriter(), this,
                    emitter.getCodeUnit().getErrors());
            emitter.getTypeStack().pop();
        }
        // bytes is null when a size limit was exceeded.
        CompilationOutput.Builder output = CompilationOutput.builder(type)
                .setBytes(bytes)
                .setLines(clazz.getKnownCodeLocations());
        // Inner types are emitted after this context is popped, so each gets its own context; each
        // one's emit sets the output gathered here.
        for (Compilation inner : innerTypes) {
            inner.emit(emitter);
            output.addInnerOutput(inner.getOutput());
        }
        setOutput(output.build());
    }

    @Override
    public Location getLoc() {
        // The location is the declared name's location, not the whole declaration's.
        return name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return type;
    }
}
