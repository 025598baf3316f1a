package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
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
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Opcodes;

import static apex.jorje.data.Locations.NONE;

/**
 * An Apex class, compiled to its own class: fields, properties, methods, constructors (a public
 * no-argument one when none is declared) and nested types. Static field initializers run in the
 * static initializer, instance ones at the start of each constructor that does not call this(...).
 */
public class UserClass extends Compilation {
    private final ClassDecl decl;
    private final TypeInfo classType;
    private final ModifierNode modifiers;
    private final List<Compilation> innerTypes = new ArrayList<>();
    private final List<Field> fields = new ArrayList<>();
    private final List<Property> properties = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();
    private final List<Statement> staticInitializers = new ArrayList<>();
    private final List<Statement> instanceInitializers = new ArrayList<>();
    private final AdditionalInfo additionalInfo;

    public UserClass(SourceFile source, AstNode definingNode, CompilationUnit.ClassDeclUnit unit) {
        decl = unit.body;
        classType = StandardTypeInfoImpl.builder()
                .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
                .build();
        modifiers = new ModifierNode(this, classType.getModifiers());
        for (BlockMember member : AstNodes.filterNotNull(decl.members)) {
            member._switch(new BlockMember.SwitchBlock() {
                @Override
                public void _case(BlockMember.InnerClassMember x) {
                    innerTypes.add(new UserClass(source, UserClass.this,
                            (CompilationUnit.ClassDeclUnit) CompilationUnit._ClassDeclUnit(x.body)));
                }

                @Override
                public void _case(BlockMember.InnerInterfaceMember x) {
                    innerTypes.add(new UserInterface(source, UserClass.this,
                            (CompilationUnit.InterfaceDeclUnit) CompilationUnit._InterfaceDeclUnit(x.body)));
                }

                @Override
                public void _case(BlockMember.InnerEnumMember x) {
                    innerTypes.add(new UserEnum(source, UserClass.this,
                            (CompilationUnit.EnumDeclUnit) CompilationUnit._EnumDeclUnit(x.body)));
                }

                @Override
                public void _case(BlockMember.FieldMember x) {
                    fields.addAll(FieldFactory.createFields(UserClass.this, x.variableDecls));
                    boolean isStatic = x.variableDecls.modifiers.stream().anyMatch(m -> m instanceof Modifier.StaticModifier);
                    (isStatic ? staticInitializers : instanceInitializers)
                            .add(new FieldDeclarationStatements(UserClass.this, x.variableDecls));
                }

                @Override
                public void _case(BlockMember.PropertyMember x) {
                    properties.add(new Property(UserClass.this, x.propertyDecl));
                }

                @Override
                public void _case(BlockMember.MethodMember x) {
                    ModifierGroup explicit = ModifierGroup.builder()
                            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                            .setLoc(x.methodDecl.name.getLoc())
                            .build();
                    Method method = MethodFactory.createUserMethod(UserClass.this, explicit, x.methodDecl);
                    if (!x.methodDecl.type.isPresent()) {
                        method.setPrologue(createConstructorPrologue(x.methodDecl));
                    }
                    methods.add(method);
                }
            });
        }
        if (decl.members.stream().noneMatch(m -> m instanceof BlockMember.MethodMember
                && !((BlockMember.MethodMember) m).methodDecl.type.isPresent())) {
            methods.add(createDefaultConstructor());
        }
        if (!staticInitializers.isEmpty()) {
            methods.add(createStaticInitializer());
        }
        additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
    }

    private Method createDefaultConstructor() {
        Method method = MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(classType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<init>")
                        .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC).build())
                        .setGenerated(Generated.ANONYMOUS)
                        .setLoc(decl.name.getLoc()),
                new SimpleStatement(this, SimpleStatement.Returnable.NO));
        method.setPrologue(createConstructorPrologue(null));
        return method;
    }

    /**
     * The start of a constructor: the superclass's no-argument constructor unless the body begins
     * with this(...) or super(...), then the instance field initializers unless it begins with
     * this(...) (the called constructor runs them).
     */
    private Statement createConstructorPrologue(MethodDecl constructor) {
        Optional<Expr> first = Optional.ofNullable(constructor)
                .flatMap(c -> c.stmnt)
                .filter(body -> body instanceof Stmnt.BlockStmnt && !((Stmnt.BlockStmnt) body).stmnts.isEmpty())
                .map(body -> ((Stmnt.BlockStmnt) body).stmnts.get(0))
                .filter(stmnt -> stmnt instanceof Stmnt.ExpressionStmnt)
                .map(stmnt -> ((Stmnt.ExpressionStmnt) stmnt).expr);
        boolean callsThis = first.filter(expr -> expr instanceof Expr.ThisMethodCallExpr).isPresent();
        boolean callsSuper = first.filter(expr -> expr instanceof Expr.SuperMethodCallExpr).isPresent();
        return new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                if (!callsThis && !callsSuper) {
                    TypeInfo superType = classType.parents().superType();
                    emitter.emitVar(NONE, Opcodes.ALOAD, 0);
                    emitter.emit(NONE, new AsmMethod(Opcodes.INVOKESPECIAL,
                            superType == null ? "java/lang/Object" : TypeEraser.eraseBytecodeName(superType), "<init>", "()V"));
                }
                if (!callsThis) {
                    instanceInitializers.forEach(initializer -> initializer.emit(emitter));
                }
            }
        };
    }

    /**
     * The static initializer, which runs the static field initializers in declaration order.
     */
    private Method createStaticInitializer() {
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(classType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.STATIC).build())
                        .setGenerated(Generated.ANONYMOUS),
                new SimpleStatement(this, SimpleStatement.Returnable.NO) {
                    @Override
                    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                        staticInitializers.forEach(initializer -> initializer.traverse(visitor, scope));
                    }

                    @Override
                    public void validate(SymbolResolver symbols, ValidationScope scope) {
                        staticInitializers.forEach(initializer -> initializer.validate(symbols, scope));
                    }

                    @Override
                    public void emit(Emitter emitter) {
                        staticInitializers.forEach(initializer -> initializer.emit(emitter));
                    }
                });
    }

    /**
     * Resolves the superclass (a virtual or abstract class) and the interfaces, then the nested
     * types' headers and the member signatures.
     */
    @Override
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            innerTypes.forEach(inner -> symbols.add(inner.getDefiningType()));
            TypeInfo superType = decl.superClass
                    .map(ref -> CompilationUtil.resolveParent(symbols, scope, this, ref, false))
                    .orElse(null);
            classType.parents().setSuperType(superType);
            classType.parents().setInterfaces(CompilationUtil.resolveInterfaces(symbols, scope, this, decl.interfaces));
            innerTypes.forEach(inner -> inner.resolveHeaders(symbols, scope));
            fields.forEach(field -> field.resolveHeaders(symbols, scope));
            properties.forEach(property -> property.resolveHeaders(symbols, scope));
            methods.forEach(method -> method.resolveHeaders(symbols, scope));
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                innerTypes.forEach(inner -> inner.traverse(visitor, scope));
                fields.forEach(field -> field.traverse(visitor, scope));
                properties.forEach(property -> property.traverse(visitor, scope));
                instanceInitializers.forEach(initializer -> initializer.traverse(visitor, scope));
                methods.forEach(method -> method.traverse(visitor, scope));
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
            errors.addIfError(this, IdentifierValidator.get().validate(classType, decl.name.getValue(),
                    IdentifierValidator.Type.CLASS, TypeInfoUtil.isTopLevel(classType), false));
            modifiers.validate(symbols, scope);
            innerTypes.forEach(inner -> inner.validate(symbols, scope));
            fields.forEach(field -> field.validate(symbols, scope));
            properties.forEach(property -> property.validate(symbols, scope));
            instanceInitializers.forEach(initializer -> initializer.validate(symbols, scope));
            methods.forEach(method -> method.validate(symbols, scope));
            CompilationUtil.validateImplementsInterfaces(scope, this);
            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        List<AstNode> members = new ArrayList<>(fields);
        members.addAll(properties);
        members.addAll(methods);
        CompilationUtil.emit(emitter, this, modifiers, additionalInfo, members, innerTypes);
    }

    /**
     * The declared superclass name, if any.
     */
    public Optional<TypeRef> getSuperClassRef() {
        return decl.superClass;
    }

    public List<TypeRef> getInterfaceRefs() {
        return decl.interfaces;
    }

    @Override
    public Location getLoc() {
        return decl.name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("classType", classType).toString();
    }
}
