/*
 * Keeps one TypeContext per type being emitted, innermost on top, so Emitter's peek writes into
 * the most deeply nested class. A context is built through its Builder, which opens an ASM
 * ClassWriter and writes the class header at once: access flags, superclass, interfaces and source
 * name. The package-private fields hold the state of the method being written. Emitter sets them
 * through startMethod, reads and updates them while writing instructions, and clears the visitor
 * and method in endMethod.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.bcl.EnumEmitMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** The types being emitted, innermost on top. */
public class TypeStack extends ArrayDeque<TypeStack.TypeContext> {
    public static final class TypeContext {
        private final ClassWriter classWriter;
        /**
         * A sorted, duplicate-free set of the source lines for which visit wrote a line-number
         * entry.
         */
        private final Set<Integer> knownCodeLocations = new TreeSet<>();
        /**
         * This field and the ones below describe the method being written; Emitter reads and
         * changes them directly.
         */
        MethodVisitor methodVisitor;
        MethodInfo method;
        Map<LocalInfo, Integer> locals;
        /**
         * Next free local slot; startMethod sets it just past this and the parameters.
         */
        int nextLocal;
        /**
         * Line of the last line-number entry, or -1 before the first one in the current method.
         */
        int lastLine;
        /**
         * True when the last instruction was a return, a throw or a goto.
         */
        boolean terminated;

        private TypeContext(TypeInfo type) {
            classWriter = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
                // Frames are computed without loading classes: distinct types merge to Object.
                @Override
                protected String getCommonSuperClass(String type1, String type2) {
                    return type1.equals(type2) ? type1 : "java/lang/Object";
                }
            };
            boolean isInterface = type.getUnitType() == UnitType.INTERFACE;
            // Interfaces are flagged abstract and get no ACC_SUPER; classes carry ACC_SUPER and
            // are abstract only when declared so.
            int access = Opcodes.ACC_PUBLIC | (isInterface
                    ? Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT
                    : Opcodes.ACC_SUPER | (type.getModifiers().has(ModifierTypeInfos.ABSTRACT) ? Opcodes.ACC_ABSTRACT : 0));
            ParentTable parents = type.parents();
            String superName = "java/lang/Object";
            // Enums extend a fixed base class, interfaces always name Object, and other classes
            // use their resolved super type when they have one, or Object otherwise.
            if (type.getUnitType() == UnitType.ENUM) {
                superName = EnumEmitMethods.BASE_CLASS;
            } else if (!isInterface && parents != null && parents.superType() != null) {
                superName = TypeEraser.eraseBytecodeName(parents.superType());
            }
            // A type with no parent table gets an empty interface list.
            String[] interfaces = parents == null ? new String[0] : parents.interfaces().stream()
                    .map(TypeEraser::eraseBytecodeName)
                    .toArray(String[]::new);
            // The header is written here at once, so the type's parents must be resolved before
            // its context is built.
            classWriter.visit(Opcodes.V1_8, access, type.getBytecodeName(), null, superName, interfaces);
            // Records the Apex name as the class's source file name.
            classWriter.visitSource(type.getApexName(), null);
        }

        public static Builder builder() {
            return new Builder();
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        public Set<Integer> getKnownCodeLocations() {
            return knownCodeLocations;
        }

        void startMethod(MethodVisitor methodVisitor, MethodInfo method, int firstLocal) {
            this.methodVisitor = methodVisitor;
            this.method = method;
            // Because this is an identity map, two distinct LocalInfo objects always get separate
            // slots, even if they are equal.
            locals = new IdentityHashMap<>();
            nextLocal = firstLocal;
            // Starting at -1 means the method's first located instruction writes a line entry.
            lastLine = -1;
            terminated = false;
        }

        public static final class Builder {
            private TypeInfo type;

            private Builder() {
            }

            public Builder setType(TypeInfo type) {
                this.type = type;
                return this;
            }

            /**
             * setType must be called first, because the constructor reads the type right away.
             */
            public TypeContext build() {
                return new TypeContext(type);
            }
        }
    }
}
