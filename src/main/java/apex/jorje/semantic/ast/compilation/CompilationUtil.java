package apex.jorje.semantic.ast.compilation;

import apex.common.base.VoidResult;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.objectweb.asm.ClassTooLargeException;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodTooLargeException;

/**
 * Checks and steps shared by the compilations.
 */
final class CompilationUtil {
    private CompilationUtil() {}

    /**
     * A top-level type must be public or global, unless it is a test class.
     */
    static VoidResult validateHasTopLevelModifiers(Compilation node) {
        TypeInfo type = node.getDefiningType();
        if (TypeInfoUtil.isTopLevel(type)
                && !type.getModifiers().has(ModifierTypeInfos.PUBLIC)
                && !type.getModifiers().has(ModifierTypeInfos.GLOBAL)
                && !type.getModifiers().isTest()) {
            return VoidResult.error(I18nSupport.getLabel("top.level.type.visibility"));
        }
        return VoidResult.of();
    }

    /**
     * The class file, or null with an error on the node when a method or the class exceeds the JVM's
     * limits.
     */
    static byte[] getBytesOrAddTooLargeError(ClassWriter classWriter, AstNode node, Errors errors) {
        try {
            return classWriter.toByteArray();
        } catch (MethodTooLargeException e) {
            errors.markInvalid(node, I18nSupport.getLabel("method.too.large", e.getMethodName()));
        } catch (ClassTooLargeException e) {
            errors.markInvalid(node, I18nSupport.getLabel("class.too.large", node.getDefiningType().getApexName()));
        }
        return null;
    }

    /**
     * Emits a class or interface: its annotations, its members in order, then its nested types,
     * whose outputs join its own.
     */
    static void emit(Emitter emitter, Compilation node, ModifierNode modifiers, AdditionalInfo additionalInfo,
            List<AstNode> members, List<Compilation> innerTypes) {
        TypeInfo type = node.getDefiningType();
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(type).build();
        emitter.getTypeStack().push(clazz);
        byte[] bytes;
        try {
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            additionalInfo.emitAnnotation(emitter);
            for (AstNode member : members) {
                member.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            bytes = getBytesOrAddTooLargeError(clazz.getClassWriter(), node, emitter.getCodeUnit().getErrors());
            emitter.getTypeStack().pop();
        }
        CompilationOutput.Builder output = CompilationOutput.builder(type)
                .setBytes(bytes)
                .setLines(clazz.getKnownCodeLocations());
        for (Compilation inner : innerTypes) {
            inner.emit(emitter);
            output.addInnerOutput(inner.getOutput());
        }
        node.setOutput(output.build());
    }

    /**
     * The superclass (a virtual or abstract class) or an interface a type names; null, with an
     * error, when it is not found or not of that kind.
     */
    static TypeInfo resolveParent(SymbolResolver symbols, ValidationScope scope, Compilation node, TypeRef ref,
            boolean isInterface) {
        TypeInfo parent = symbols.lookupTypeInfo(node.getDefiningType(), ref);
        if (!parent.isResolved()) {
            scope.getErrors().markInvalid(node, ref.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", ref));
            return null;
        }
        boolean valid = isInterface
                ? parent.getUnitType() == UnitType.INTERFACE
                : parent.getUnitType() == UnitType.CLASS && (parent.getModifiers().has(ModifierTypeInfos.VIRTUAL)
                        || parent.getModifiers().has(ModifierTypeInfos.ABSTRACT));
        if (!valid) {
            scope.getErrors().markInvalid(node, ref.getLoc(),
                    I18nSupport.getLabel(isInterface ? "invalid.interface" : "invalid.superclass", ref));
            return null;
        }
        return parent;
    }

    static List<TypeInfo> resolveInterfaces(SymbolResolver symbols, ValidationScope scope, Compilation node,
            List<TypeRef> refs) {
        return refs.stream()
                .map(ref -> resolveParent(symbols, scope, node, ref, true))
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * A class that is not abstract must implement (or inherit) the abstract methods of its
     * superclasses and every method of its interfaces and of their super-interfaces.
     */
    static void validateImplementsInterfaces(ValidationScope scope, Compilation node) {
        TypeInfo type = node.getDefiningType();
        if (type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            return;
        }
        Deque<TypeInfo> parents = new ArrayDeque<>();
        for (TypeInfo current = type; current != null; current = current.parents().superType()) {
            parents.addAll(current.parents().interfaces());
            if (current != type) {
                parents.add(current);
            }
        }
        while (!parents.isEmpty()) {
            TypeInfo parent = parents.pop();
            boolean isInterface = parent.getUnitType() == UnitType.INTERFACE;
            if (isInterface) {
                parents.addAll(parent.parents().interfaces());
            }
            for (MethodInfo method : parent.methods().all()) {
                if ((isInterface || method.getModifiers().has(ModifierTypeInfos.ABSTRACT)) && !isImplemented(type, method)) {
                    scope.getErrors().markInvalid(node, I18nSupport.getLabel("missing.interface.method",
                            type.getApexName(), parent.getApexName() + "." + method.getName()));
                }
            }
        }
    }

    private static boolean isImplemented(TypeInfo type, MethodInfo method) {
        for (TypeInfo current = type; current != null; current = current.parents().superType()) {
            for (MethodInfo candidate : current.methods().get(method.getName())) {
                if (!candidate.getModifiers().has(ModifierTypeInfos.ABSTRACT)
                        && Method.hasSameParameterTypes(candidate, method)) {
                    return true;
                }
            }
        }
        return false;
    }
}
