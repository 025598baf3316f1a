/*
 * Models an Apex enum declaration as a compilation that becomes its own JVM class. The constructor
 * resolves the enum's type and keeps the non-null constant names in declaration order. It builds
 * the fields from those names and prebuilds seven generated methods: static initializer,
 * constructor, values, valueOf, ordinal, equals and hashCode. traverse, validate and emit each
 * push this node and walk the modifiers, fields, methods and additional info in that order,
 * popping in a finally block. emit writes the bytecode and stores the resulting class bytes as
 * this compilation's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassEmitMethods;
import apex.jorje.semantic.bcl.EnumEmitMethods;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

import static apex.jorje.data.Locations.NONE;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.CHECKCAST;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.PUTSTATIC;

/**
 * An Apex enum, compiled to its own class.
 */
public class UserEnum extends Compilation {
    /**
     * Upper bound on the field count that validate enforces outside reserved namespaces: 100
     * fields pass, 101 mark the enum invalid.
     */
    public static final int MAX_NUM_ITEMS = 100;

    /**
     * Prebuilt modifier groups shared by the generated methods; every one carries
     * EXPLICIT_STATEMENT_EXECUTED alongside its visibility or static flags.
     */
    private static final ModifierGroup EXPLICIT_STATEMENT_EXECUTED_GLOBAL =
            ModifierGroup.builder()
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL)
                    .build();

    private static final ModifierGroup EXPLICIT_STATEMENT_EXECUTED_PRIVATE =
            ModifierGroup.builder()
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PRIVATE)
                    .build();

    private static final ModifierGroup EXPLICIT_STATEMENT_EXECUTED_STATIC =
            ModifierGroup.builder()
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                    .build();

    private static final ModifierGroup EXPLICIT_STATEMENT_EXECUTED_GLOBAL_OVERRIDE =
            ModifierGroup.builder()
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL,
                            ModifierTypeInfos.OVERRIDE)
                    .build();

    private static final ModifierGroup EXPLICIT_STATEMENT_EXECUTED_PUBLIC_STATIC =
            ModifierGroup.builder()
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC,
                            ModifierTypeInfos.STATIC)
                    .build();

    private final Identifier name;
    private final TypeInfo enumType;
    /**
     * The enum's own modifiers plus FINAL and STATIC; given to the enum fields and to the
     * generated values() method.
     */
    private final ModifierGroup enumModifiers;
    /**
     * Constant names in declaration order; a name's index here is the ordinal passed to its
     * constructor in the static initializer.
     */
    private final List<Identifier> enums;
    private final List<Field> fields;
    /**
     * Fixed list of generated methods; its order is the order used by traverse, validate and emit.
     */
    private final List<Method> methods;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;

    public UserEnum(SourceFile source, AstNode definingNode, CompilationUnit.EnumDeclUnit compilationUnit) {
        EnumDecl body = compilationUnit.body;
        name = body.name;
        // enumType must be built before the create* calls below, because they read it immediately
        // when setting the defining type and return types.
        enumType = StandardTypeInfoImpl.builder()
                .setViaSource(source, AstNodes.getDefiningType(definingNode), compilationUnit)
                .build();

        // Assigned before fields and methods because createEnumFields and createValues read it
        // during construction; an unassigned final field would be read as null there.
        enumModifiers = enumType.getModifiers().copy().addModifiers(ModifierTypeInfos.FINAL, ModifierTypeInfos.STATIC)
                .build();

        // Null entries in the declaration's member list are dropped, so constants and ordinals
        // count only real names.
        enums = ImmutableList.copyOf(AstNodes.filterNotNull(body.members));

        fields = FieldFactory.createEnumFields(this, enumModifiers, enums);

        methods = ImmutableList.of(
                createClinit(),
                createInit(),
                createValues(),
                createValueOf(),
                createOrdinal(),
                createEquals(),
                createHashCode());

        additionalInfo = AdditionalInfo.builder()
                .setDefiningNode(this)
                .build();

        modifiers = new ModifierNode(this, enumType.getModifiers());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // Children are visited only when visit returns true, but visitEnd runs either way; the
            // finally block keeps the scope push and pop balanced even if a child throws.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            Errors errors = scope.getErrors();
            errors.addIfError(this, CompilationUtil.validateHasTopLevelModifiers(this));
            errors.addIfError(this, name.getLoc(),
                    IdentifierValidator.get().validate(
                            enumType,
                            name.getValue(),
                            IdentifierValidator.Type.ENUM,
                            TypeInfoUtil.isTopLevel(enumType),
                            false));

            // Stops early when the modifiers or the enum name are invalid, so later checks do not
            // run on a broken declaration; the finally block still pops the scope.
            if (errors.isInvalid(this)) {
                return;
            }

            boolean isReservedNamespace = symbols.getAccessEvaluator().isReservedNamespace(enumType.getNamespace());
            // Reserved namespaces are exempt from the size limit. Marking invalid does not return,
            // so the per-field name checks below still report their own errors.
            if (fields.size() > MAX_NUM_ITEMS && !isReservedNamespace) {
                errors.markInvalid(this, I18nSupport.getLabel("max.enums.exceeded", MAX_NUM_ITEMS));
            }

            for (Field field : fields) {
                // Each field name is checked as a VARIABLE identifier, never as top level, with
                // the reserved-namespace flag passed through.
                errors.addIfError(this, field.getLoc(),
                        IdentifierValidator.get().validate(
                                enumType,
                                field.getFieldInfo().getName(),
                                IdentifierValidator.Type.VARIABLE,
                                false,
                                isReservedNamespace));
                field.validate(symbols, scope);
            }

            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            modifiers.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                .setType(enumType)
                .build();
        emitter.getTypeStack().push(clazz);

        try {
            // The annotation visitor points at the class writer only while the modifiers emit,
            // then is unset before the remaining members emit.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            additionalInfo.emitAnnotation(emitter);
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            // Runs in finally, so the class bytes are fetched, the type context is popped and an
            // output is set even if emitting a member throws. The bytes are read before the pop.
            byte[] bytes = CompilationUtil.getBytesOrAddTooLargeError(clazz.getClassWriter(), this,
                    emitter.getCodeUnit().getErrors());
            emitter.getTypeStack().pop();

            setOutput(CompilationOutput.builder(enumType)
                    .setBytes(bytes)
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    private Method createClinit() {
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                // Ordinal counter: for constants A, B, C the loop passes 0, 1 and 2.
                int i = 0;
                for (Identifier name : enums) {
                    // Construct the constant from its name and ordinal, then store it in its static field.
                    emitter.emitType(NONE, NEW, enumType.getBytecodeName());
                    emitter.emit(NONE, DUP);
                    emitter.push(NONE, name.getValue());
                    emitter.push(NONE, i++);
                    emitter.emit(NONE, EnumEmitMethods.constructor(enumType));

                    // The static field is named after the constant and has the enum type, so
                    // values() can read it back with GETSTATIC under the same name.
                    emitter.emitField(NONE, PUTSTATIC, enumType.getBytecodeName(), name.getValue(), enumType.getTypeSignature());
                }
            }
        };

        // Named <clinit> and static, so the JVM runs this body once when the class initializes,
        // creating every constant before any use.
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(EXPLICIT_STATEMENT_EXECUTED_STATIC)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    private Method createInit() {
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                // Instance method: slot 0 holds this, and the two declared parameters occupy slots
                // 1 and 2, matching the name and ordinal that the static initializer pushes.
                emitter.emitVar(NONE, Opcodes.ALOAD, 0); // this
                emitter.emitVar(NONE, Opcodes.ALOAD, 1); // name
                emitter.emitVar(NONE, Opcodes.ILOAD, 2); // ordinal
                emitter.emit(NONE, EnumEmitMethods.CONSTRUCTOR);
            }
        };

        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<init>")
                        .setModifiers(EXPLICIT_STATEMENT_EXECUTED_PRIVATE)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder()
                                        .setName("str")
                                        .setType(TypeInfos.STRING)
                                        .setDefiningType(enumType)
                                        .build(),
                                Parameter.builder()
                                        .setName("val")
                                        .setType(InternalTypeInfos.PRIMITIVE_INTEGER)
                                        .setDefiningType(enumType)
                                        .build()
                        ),
                root);
    }

    private Method createValues() {
        TypeInfo listType = GenericTypeInfoFactory.createList(enumType);
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                // A fresh list is built on each call. The DUP after NEW keeps a reference after
                // the constructor call consumes one.
                emitter.emitType(NONE, NEW, listType);
                emitter.emit(NONE, DUP);
                emitter.emit(NONE, ObjectEmitMethods.constructor(listType));

                for (Identifier name : enums) {
                    // Each add call consumes the list reference, so it is duplicated first to keep
                    // the list on the stack for the next constant and for the return.
                    emitter.emit(NONE, DUP);
                    emitter.emitField(NONE, GETSTATIC, enumType.getBytecodeName(), name.getValue(), enumType.getTypeSignature());
                    emitter.emit(NONE, ListEmitMethods.addNoReturn(listType));
                }
                // The list is duplicated before readonly is invoked on it, and ARETURN returns
                // whatever is then on top of the stack. An enum with no constants yields an empty
                // list.
                emitter.emit(NONE, DUP);
                emitter.emit(NONE, ListEmitMethods.readonly(listType));

                emitter.emit(NONE, ARETURN);
            }
        };

        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(listType)
                        .setName("values")
                        .setModifiers(enumModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    private Method createValueOf() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                // The enum's bytecode name goes through ClassEmitMethods.FOR_NAME to form the
                // first argument of EnumEmitMethods.valueOf.
                emitter.push(NONE, enumType.getBytecodeName());
                emitter.emit(NONE, ClassEmitMethods.FOR_NAME);

                // valueOf is static, so slot 0 is the str parameter rather than this.
                emitter.emitVar(NONE, Opcodes.ALOAD, 0); // str
                emitter.emit(NONE, EnumEmitMethods.valueOf(enumType));
                // The cast makes the looked-up value match the method's declared return type,
                // enumType.
                emitter.emitType(NONE, CHECKCAST, enumType);
                emitter.emit(NONE, ARETURN);
            }
        };

        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(enumType)
                        .setName("valueOf")
                        .setModifiers(EXPLICIT_STATEMENT_EXECUTED_PUBLIC_STATIC)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder()
                                        .setName("str")
                                        .setType(TypeInfos.STRING)
                                        .setDefiningType(enumType)
                                        .build()
                        ),
                root);
    }

    private Method createOrdinal() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(NONE, Opcodes.ALOAD, 0); // this
                emitter.emit(NONE, EnumEmitMethods.ORDINAL);
                // The primitive ordinal is boxed because the declared return type is the Apex
                // INTEGER type.
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(NONE, ARETURN);
            }
        };

        // Declared with GLOBAL and OVERRIDE, so this ordinal() is visible everywhere and overrides
        // an inherited method.
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("ordinal")
                        .setModifiers(EXPLICIT_STATEMENT_EXECUTED_GLOBAL_OVERRIDE)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    private Method createEquals() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(NONE, Opcodes.ALOAD, 0); // this
                emitter.emitVar(NONE, Opcodes.ALOAD, 1); // obj
                // Delegates to the object equality call on this and obj; the primitive result is
                // boxed to match the BOOLEAN return type.
                emitter.emit(NONE, ObjectEmitMethods.JAVA_EQUALS);
                emitter.box(TypeInfos.BOOLEAN);
                emitter.emit(NONE, ARETURN);
            }
        };

        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.BOOLEAN)
                        .setName("equals")
                        .setModifiers(EXPLICIT_STATEMENT_EXECUTED_GLOBAL)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder()
                                        .setName("obj")
                                        .setType(TypeInfos.OBJECT)
                                        .setDefiningType(enumType)
                                        .build()
                        ),
                root);
    }

    private Method createHashCode() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(NONE, Opcodes.ALOAD, 0); // this
                // Delegates to the object hash code of this and boxes the primitive result to
                // match the INTEGER return type.
                emitter.emit(NONE, ObjectEmitMethods.JAVA_HASH_CODE);
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(NONE, ARETURN);
            }
        };

        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("hashCode")
                        .setModifiers(EXPLICIT_STATEMENT_EXECUTED_GLOBAL)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    @Override
    public Location getLoc() {
        // Errors reported on the enum itself point at the location of its name.
        return name.getLoc();
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enumType", enumType)
                .add("enums", enums)
                .toString();
    }

    @Override
    public TypeInfo getDefiningType() {
        return enumType;
    }
}
