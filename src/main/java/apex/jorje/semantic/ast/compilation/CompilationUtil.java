/*
 * Holds two static helpers for compilation nodes. One checks the visibility rule for top-level
 * types and returns it as a result. The other turns a class writer into bytes, and when the class
 * or a method exceeds the JVM's size limits it records ASM's exception as an error on the node
 * instead of letting it escape.
 */
package apex.jorje.semantic.ast.compilation;

import apex.common.base.VoidResult;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.ClassTooLargeException;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodTooLargeException;

/** Steps shared by the compilations. */
final class CompilationUtil {
    private CompilationUtil() {}

    /** Public or global, unless a test class. */
    static VoidResult validateHasTopLevelModifiers(Compilation node) {
        TypeInfo type = node.getDefiningType();
        // isTopLevel is tested first, so inner types pass. A top-level class with no access
        // modifier that is not a test class fails.
        if (TypeInfoUtil.isTopLevel(type)
                && !type.getModifiers().has(ModifierTypeInfos.PUBLIC)
                && !type.getModifiers().has(ModifierTypeInfos.GLOBAL)
                && !type.getModifiers().isTest()) {
            return VoidResult.error(I18nSupport.getLabel("top.level.type.visibility"));
        }
        return VoidResult.of();
    }

    /** Null, with an error, when the JVM's size limits are exceeded. */
    static byte[] getBytesOrAddTooLargeError(ClassWriter classWriter, AstNode node, Errors errors) {
        try {
            // ASM computes sizes here and throws its too-large exceptions from this call.
            return classWriter.toByteArray();
        } catch (MethodTooLargeException e) {
            errors.markInvalid(node, I18nSupport.getLabel("method.too.large", e.getMethodName()));
        } catch (ClassTooLargeException e) {
            errors.markInvalid(node, I18nSupport.getLabel("class.too.large", node.getDefiningType().getApexName()));
        }
        // Reached only after a size error was recorded, so callers must accept null bytes.
        return null;
    }
}
