/*
 * Turns emission calls from the AST into ASM instructions on the class whose context is on top of
 * a TypeStack, so a context must be pushed before any method or field is written. For each method,
 * startMethod opens the visitor and resets the per-method state. Instruction helpers then write
 * through visit(), which also records source line numbers, and endMethod adds a missing return and
 * closes the method. A terminated flag on the context tracks whether the last instruction ended
 * control flow, which decides whether endMethod appends a return. assertEmpty checks that the type
 * stack, the variable visitors and the raw property have all been cleared.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Writes JVM code for the units; every member is JVM-public (validation checks Apex visibility). */
public class Emitter {
    /** Holds a member's bytecode-visible Apex annotations and modifiers as elements. */
    static final String ANNOTATIONS_DESCRIPTOR = "Lcom/salesforce/api/interop/ApexAnnotations;";
    /**
     * Maps each basic type that has a primitive JVM form to the descriptor of its wrapper's static
     * valueOf; box reads the owner class out of the descriptor text itself.
     */
    private static final ImmutableMap<BasicType, String> BOX_DESCRIPTORS = ImmutableMap.of(
            BasicType.INTEGER, "(I)Ljava/lang/Integer;",
            BasicType.LONG, "(J)Ljava/lang/Long;",
            BasicType.DOUBLE, "(D)Ljava/lang/Double;",
            BasicType.BOOLEAN, "(Z)Ljava/lang/Boolean;");

    /**
     * Each nested type being written has its own context, and every emit call goes to the one on
     * top.
     */
    private final TypeStack typeStack = new TypeStack();
    private final AnnotationVisitorHolder annotationVisitor = new AnnotationVisitorHolder();
    private final Deque<VariableVisitor<?, VariableVisitor.Context>> variableVisitors = new ArrayDeque<>();
    private final ProxyMethodTable proxyMethodTable = new ProxyMethodTable();
    private CodeUnit codeUnit;
    private Variable rawProperty;

    public TypeStack getTypeStack() {
        return typeStack;
    }

    public AnnotationVisitorHolder getAnnotationVisitor() {
        return annotationVisitor;
    }

    public CodeUnit getCodeUnit() {
        return codeUnit;
    }

    public void setCodeUnit(CodeUnit codeUnit) {
        this.codeUnit = codeUnit;
    }

    public Deque<VariableVisitor<?, VariableVisitor.Context>> getVariableVisitors() {
        return variableVisitors;
    }

    /** The property whose accessors are emitted (they use its field directly); null elsewhere. */
    public Variable emitRawProperty() {
        return rawProperty;
    }

    public void setRawProperty(Variable property) {
        this.rawProperty = property;
    }

    public ProxyMethodTable getProxyMethodTable() {
        return proxyMethodTable;
    }

    /**
     * Checks only the type stack, the variable visitors and the raw property; the annotation
     * holder and the code unit are not part of the check.
     */
    public void assertEmpty() {
        if (!typeStack.isEmpty() || !variableVisitors.isEmpty() || rawProperty != null) {
            throw new IllegalStateException("emitter is not empty");
        }
    }

    /**
     * Returns the visitor of the method being written in the innermost type; it is null between
     * endMethod and the next startMethod.
     */
    public MethodVisitor getMethodVisitor() {
        return context().methodVisitor;
    }

    /** Parameters take the slots after this (if any) in order. */
    public void startMethod(MethodInfo method) {
        TypeStack.TypeContext context = context();
        boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        boolean isAbstract = isAbstract(method);
        // Every method is JVM-public; static and abstract flags are added only when they apply.
        int access = Opcodes.ACC_PUBLIC | (isStatic ? Opcodes.ACC_STATIC : 0) | (isAbstract ? Opcodes.ACC_ABSTRACT : 0);
        MethodVisitor methodVisitor = context.getClassWriter()
                .visitMethod(access, method.getName(), method.getDescriptor(), null, null);
        // An abstract or interface method has no code body, so visitCode is called only for
        // methods that have one.
        if (!isAbstract) {
            methodVisitor.visitCode();
        }
        // This is the first free slot for other locals. An instance method with two parameters
        // uses slot 0 for this and slots 1 and 2 for the parameters, so its locals start at 3; a
        // static method with two parameters starts them at 2.
        context.startMethod(methodVisitor, method, (isStatic ? 0 : 1) + method.getParameters().size());
    }

    /** Code that can fall off the end gets a return. */
    public void endMethod() {
        TypeStack.TypeContext context = context();
        MethodVisitor methodVisitor = context.methodVisitor;
        // Nothing is added when the last instruction was a return, throw or goto, and abstract
        // methods get no body at all.
        if (!context.terminated && !isAbstract(context.method)) {
            if (context.method.getReturnType().getBasicType() == BasicType.VOID) {
                methodVisitor.visitInsn(Opcodes.RETURN);
            } else {
                // A non-void method that falls off the end returns null as its value.
                methodVisitor.visitInsn(Opcodes.ACONST_NULL);
                methodVisitor.visitInsn(Opcodes.ARETURN);
            }
        }
        // The ClassWriter was built with COMPUTE_FRAMES, which also computes max stack and max
        // locals, so ASM replaces these zeros.
        methodVisitor.visitMaxs(0, 0);
        methodVisitor.visitEnd();
        // Clearing the method state marks the context as being between methods until the next
        // startMethod sets it again.
        context.methodVisitor = null;
        context.method = null;
    }

    private boolean isAbstract(MethodInfo method) {
        // Interface methods count as abstract whatever their modifiers say.
        return method.getModifiers().has(ModifierTypeInfos.ABSTRACT)
                || method.getDefiningType().getUnitType() == UnitType.INTERFACE;
    }

    /** Non-parameter locals get the next free slot on first use. */
    public int getLocalPosition(LocalInfo local) {
        TypeStack.TypeContext context = context();
        // Positions are cached per LocalInfo object in an identity map, so every use of one local
        // gets the same slot.
        Integer position = context.locals.get(local);
        if (position == null) {
            if (local.getMemberType() == Member.Type.PARAMETER) {
                int first = context.method.getModifiers().has(ModifierTypeInfos.STATIC) ? 0 : 1;
                int index = 0;
                // A parameter's slot comes from its position in the declared list, matched by name
                // without regard to case. For example, parameter B of an instance method (a, b)
                // gets slot 1 + 1 = 2. The name must match one of the parameters, or get throws
                // once the index passes the end of the list.
                while (!context.method.getParameters().get(index).getName().getValue().equalsIgnoreCase(local.getName())) {
                    index++;
                }
                position = first + index;
            } else {
                // Other locals take the next slot after the parameters and earlier locals; slots
                // are never reused within a method.
                position = context.nextLocal++;
            }
            context.locals.put(local, position);
        }
        return position;
    }

    public FieldVisitor declareField(FieldInfo field) {
        // Fields are always public and are static only when declared static.
        int access = Opcodes.ACC_PUBLIC | (field.getModifiers().has(ModifierTypeInfos.STATIC) ? Opcodes.ACC_STATIC : 0);
        return context().getClassWriter()
                .visitField(access, field.getBytecodeName(), AsmMethod.typeDescriptor(field.getType()), null, null);
    }

    public void emit(Location loc, int opcode) {
        visit(loc).visitInsn(opcode);
        // Only IRETURN through RETURN and ATHROW end the flow. Any other opcode leaves the flag
        // false, since visit has already cleared it.
        context().terminated = opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN || opcode == Opcodes.ATHROW;
    }

    public void emit(Location loc, AsmMethod method) {
        visit(loc).visitMethodInsn(method.getOpcode(), method.getOwner(), method.getName(), method.getDescriptor(),
                method.getOpcode() == Opcodes.INVOKEINTERFACE);
    }

    public void emit(Label label) {
        context().methodVisitor.visitLabel(label);
        // Code after a label can be reached by a jump, so the method no longer counts as
        // terminated.
        context().terminated = false;
    }

    public void emitType(Location loc, int opcode, String bytecodeName) {
        visit(loc).visitTypeInsn(opcode, bytecodeName);
    }

    public void emitType(Location loc, int opcode, TypeInfo type) {
        emitType(loc, opcode, TypeEraser.eraseBytecodeName(type));
    }

    public void emitField(Location loc, int opcode, String owner, String name, String descriptor) {
        visit(loc).visitFieldInsn(opcode, owner, name, descriptor);
    }

    public void emitField(Location loc, int opcode, FieldInfo field) {
        emitField(loc, opcode, TypeEraser.eraseBytecodeName(field.getDefiningType()), field.getBytecodeName(),
                AsmMethod.typeDescriptor(field.getType()));
    }

    public void emitVar(Location loc, int opcode, int position) {
        visit(loc).visitVarInsn(opcode, position);
    }

    public void emitJump(Location loc, int opcode, Label label) {
        visit(loc).visitJumpInsn(opcode, label);
        // Only an unconditional GOTO ends the flow; a conditional jump can fall through.
        context().terminated = opcode == Opcodes.GOTO;
    }

    public void push(Location loc, String value) {
        if (value == null) {
            // A null string becomes ACONST_NULL, since LDC cannot load null.
            emit(loc, Opcodes.ACONST_NULL);
        } else {
            visit(loc).visitLdcInsn(value);
        }
    }

    public void push(Location loc, int value) {
        MethodVisitor methodVisitor = visit(loc);
        // ICONST_M1 through ICONST_5 are consecutive opcodes, so ICONST_0 + value picks the right
        // one, including ICONST_M1 for -1. Larger values work out as follows: 100 uses BIPUSH, 200
        // uses SIPUSH, and 40000 goes through the constant pool.
        if (value >= -1 && value <= 5) {
            methodVisitor.visitInsn(Opcodes.ICONST_0 + value);
        } else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            methodVisitor.visitIntInsn(Opcodes.BIPUSH, value);
        } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            methodVisitor.visitIntInsn(Opcodes.SIPUSH, value);
        } else {
            methodVisitor.visitLdcInsn(value);
        }
    }

    public void push(Location loc, long value) {
        // LCONST_0 and LCONST_1 are consecutive opcodes, so the value cast to int selects between
        // them.
        if (value == 0L || value == 1L) {
            visit(loc).visitInsn(Opcodes.LCONST_0 + (int) value);
        } else {
            visit(loc).visitLdcInsn(value);
        }
    }

    public void push(Location loc, double value) {
        // The test 1 / value > 0 excludes -0.0, because 1 / -0.0 is negative infinity. Only
        // positive zero and 1.0 use DCONST_0 and DCONST_1; NaN and every other value go through
        // LDC.
        if (value == 0.0 && 1 / value > 0 || value == 1.0) {
            visit(loc).visitInsn(Opcodes.DCONST_0 + (int) value);
        } else {
            visit(loc).visitLdcInsn(value);
        }
    }

    public void push(Location loc, boolean value) {
        visit(loc).visitInsn(value ? Opcodes.ICONST_1 : Opcodes.ICONST_0);
    }

    public void box(TypeInfo type) {
        String descriptor = BOX_DESCRIPTORS.get(type.getBasicType());
        // A basic type with no entry in the map is left on the stack unchanged.
        if (descriptor != null) {
            // Cuts the class name out of the descriptor. For (I)Ljava/lang/Integer; it skips the
            // four characters (I)L and the trailing semicolon, which leaves java/lang/Integer.
            String owner = descriptor.substring(4, descriptor.length() - 1);
            emit(Locations.NONE, new AsmMethod(Opcodes.INVOKESTATIC, owner, "valueOf", descriptor));
        }
    }

    public void emitBox(TypeInfo type) {
        box(type);
    }

    private TypeStack.TypeContext context() {
        return typeStack.peek();
    }

    private MethodVisitor visit(Location loc) {
        TypeStack.TypeContext context = context();
        // Any instruction written through here clears terminated; the callers that end the flow
        // set it again afterwards.
        context.terminated = false;
        // A line entry is added only when the line changes, so consecutive instructions from one
        // line share a single label. Each line written is also recorded in the context's known
        // code locations.
        if (Locations.isReal(loc) && loc.getLine() != context.lastLine) {
            context.lastLine = loc.getLine();
            Label label = new Label();
            context.methodVisitor.visitLabel(label);
            context.methodVisitor.visitLineNumber(loc.getLine(), label);
            context.getKnownCodeLocations().add(loc.getLine());
        }
        return context.methodVisitor;
    }

    /** Opens the member's ApexAnnotations annotation on first use. */
    public static final class AnnotationVisitorHolder {
        /**
         * Opens the annotation on the current member; null when no member is set.
         */
        private Function<String, AnnotationVisitor> opener;
        private AnnotationVisitor visitor;

        public void set(ClassVisitor member) {
            set(descriptor -> member.visitAnnotation(descriptor, true));
        }

        public void set(MethodVisitor member) {
            set(descriptor -> member.visitAnnotation(descriptor, true));
        }

        public void set(FieldVisitor member) {
            set(descriptor -> member.visitAnnotation(descriptor, true));
        }

        private void set(Function<String, AnnotationVisitor> opener) {
            // Switching members first ends any annotation opened on the previous member, so its
            // elements are complete before the next member starts.
            unset();
            this.opener = opener;
        }

        public void unset() {
            if (visitor != null) {
                visitor.visitEnd();
            }
            opener = null;
            visitor = null;
        }

        /**
         * Only checks that a member is set and returns the holder itself; the annotation is not
         * opened until getAnnotationVisitor is called.
         */
        public AnnotationVisitorHolder get() {
            if (opener == null) {
                throw new IllegalStateException("no annotation target");
            }
            return this;
        }

        public AnnotationVisitor getAnnotationVisitor() {
            if (visitor == null) {
                // Opened lazily, so a member that never writes an element gets no ApexAnnotations
                // annotation at all; the true argument makes the annotation visible at runtime.
                visitor = opener.apply(ANNOTATIONS_DESCRIPTOR);
            }
            return visitor;
        }
    }

    /** All emitted members are public, so no proxy for an unreachable member is ever needed. */
    public static final class ProxyMethodTable {
        public MethodInfo get(Location loc, TypeInfo referencingType, TypeInfo definingType, MethodInfo method) {
            return null;
        }
    }
}
