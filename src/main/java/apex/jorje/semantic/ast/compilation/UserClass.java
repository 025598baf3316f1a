/*
 * Builds the semantic node for an Apex class from its parsed declaration. The constructor sorts
 * each member into inner types, fields, properties, methods and static or instance initializers.
 * It adds a default constructor when none is declared and a static initializer method when static
 * fields exist. The compile phases run addTypes, then resolveParents, then resolveHeaders, then
 * validate and emit, and each phase wraps its work in inScope so nested types see this class on
 * the scope. Instance field initializers are emitted inside each constructor's prologue, not on
 * their own.
 */
package apex.jorje.semantic.ast.compilation;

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
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

/** An Apex class; gets a public no-argument constructor when none is declared. */
public class UserClass extends UserCompilation {
    private final ClassDecl decl;
    private final List<Compilation> innerTypes = new ArrayList<>();
    private final List<Field> fields = new ArrayList<>();
    private final List<Property> properties = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();
    /**
     * Static field declarations; they reach traversal, validation and emission only through the
     * generated <clinit> method.
     */
    private final List<Statement> staticInitializers = new ArrayList<>();
    /**
     * Instance field declarations. They are traversed and validated as children, but their code is
     * emitted by the constructor prologues.
     */
    private final List<Statement> instanceInitializers = new ArrayList<>();
    /**
     * Fixed order for traverse and validate: inner types, fields, properties, instance
     * initializers, then methods.
     */
    private final List<AstNode> children;

    public UserClass(SourceFile source, AstNode definingNode, CompilationUnit.ClassDeclUnit unit) {
        super(source, definingNode, unit, unit.body.name);
        decl = unit.body;
        for (BlockMember member : AstNodes.filterNotNull(decl.members)) {
            member._switch(new BlockMember.SwitchBlock() {
                @Override
                public void _case(BlockMember.InnerClassMember x) {
                    // Nested units get this class as their defining node, so their types are built
                    // with this class as enclosing context.
                    innerTypes.add(new UserClass(source, UserClass.this, new CompilationUnit.ClassDeclUnit(x.body)));
                }

                @Override
                public void _case(BlockMember.InnerInterfaceMember x) {
                    innerTypes.add(new UserInterface(source, UserClass.this, new CompilationUnit.InterfaceDeclUnit(x.body)));
                }

                @Override
                public void _case(BlockMember.InnerEnumMember x) {
                    innerTypes.add(new UserEnum(source, UserClass.this, new CompilationUnit.EnumDeclUnit(x.body)));
                }

                @Override
                public void _case(BlockMember.FieldMember x) {
                    fields.addAll(FieldFactory.createFields(UserClass.this, x.variableDecls));
                    // The static check reads the modifiers shared by every variable in one field
                    // member, so all of them go to the same initializer list.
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
                    // Each declared method gets an extra modifier group holding
                    // EXPLICIT_STATEMENT_EXECUTED, located at the method's name.
                    ModifierGroup explicit = ModifierGroup.builder()
                            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                            .setLoc(x.methodDecl.name.getLoc())
                            .build();
                    Method method = MethodFactory.createUserMethod(UserClass.this, explicit, x.methodDecl);
                    // A method declaration with no return type is a constructor.
                    if (!x.methodDecl.type.isPresent()) {
                        method.setPrologue(createConstructorPrologue(x.methodDecl));
                    }
                    methods.add(method);
                }
            });
        }
        // Uses the same no-return-type test over all members. If no member is a constructor, a
        // public no-argument constructor with an empty body is added and located at the class
        // name.
        if (decl.members.stream().noneMatch(m -> m instanceof BlockMember.MethodMember
                && !((BlockMember.MethodMember) m).methodDecl.type.isPresent())) {
            Method constructor = MethodFactory.create(this, generatedMethod("<init>", ModifierTypeInfos.PUBLIC)
                    .setLoc(getLoc()), new SimpleStatement(this, SimpleStatement.Returnable.NO));
            constructor.setPrologue(createConstructorPrologue(null));
            methods.add(constructor);
        }
        if (!staticInitializers.isEmpty()) {
            // The generated body is a statement that hands traverse, validate and emit to every
            // static initializer, in declaration order.
            methods.add(MethodFactory.create(this, generatedMethod("<clinit>", ModifierTypeInfos.STATIC),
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
                    }));
        }
        // staticInitializers is left out here because those initializers are already reached
        // through the <clinit> method in methods.
        children = ImmutableList.<AstNode>builder().addAll(innerTypes).addAll(fields).addAll(properties)
                .addAll(instanceInitializers).addAll(methods).build();
    }

    /** super() unless the body starts with this(...)/super(...); field initializers unless this(...). */
    private Statement createConstructorPrologue(MethodDecl constructor) {
        // Empty when there is no declaration (the generated constructor), no body, a body that is
        // not a block, an empty block, or a first statement that is not an expression.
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
                // A body starting with this(...) gets neither the implicit super() call nor field
                // initializers, because the delegated constructor does both. A body starting with
                // super(...) gets the initializers but no implicit call.
                if (!callsThis && !callsSuper) {
                    emitSuperCall(emitter);
                }
                if (!callsThis) {
                    // Runs after the super call, so instance fields are set after the superclass
                    // constructor and before the rest of the body.
                    instanceInitializers.forEach(initializer -> initializer.emit(emitter));
                }
            }
        };
    }

    @Override
    public void resolveParents(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            // With no extends clause, or an unresolved or invalid superclass, the supertype stays
            // null.
            type.parents().setSuperType(decl.superClass
                    .map(ref -> resolveParent(symbols, scope, ref, false))
                    .orElse(null));
            resolveInterfaces(symbols, scope, decl.interfaces);
            // Inner types resolve their parents after this class has set its own.
            innerTypes.forEach(inner -> inner.resolveParents(symbols, scope));
        });
    }

    @Override
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            // Inner types' headers are resolved before this class's members, so those signatures
            // can refer to nested types.
            innerTypes.forEach(inner -> inner.resolveHeaders(symbols, scope));
            fields.forEach(field -> field.resolveHeaders(symbols, scope));
            properties.forEach(property -> property.resolveHeaders(symbols, scope));
            methods.forEach(method -> method.resolveHeaders(symbols, scope));
        });
    }

    @Override
    public void addTypes(SymbolResolver symbols) {
        super.addTypes(symbols);
        innerTypes.forEach(inner -> inner.addTypes(symbols));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        inScope(scope, () -> {
            // When visit returns false the children are skipped, but visitEnd still runs.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                children.forEach(child -> child.traverse(visitor, scope));
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            validateDeclaration(scope.getErrors(), IdentifierValidator.Type.CLASS);
            modifiers.validate(symbols, scope);
            children.forEach(child -> child.validate(symbols, scope));
            // Runs after all children are validated, so the method signatures it compares are
            // already resolved.
            validateImplementsInterfaces(scope);
        });
    }

    /** Includes abstract superclass methods and super-interfaces' methods. */
    private void validateImplementsInterfaces(ValidationScope scope) {
        // Abstract classes may leave abstract or interface methods unimplemented.
        if (type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            return;
        }
        Deque<TypeInfo> parents = new ArrayDeque<>();
        // Walks the superclass chain, collecting each class's interfaces and each ancestor class
        // but not this type. For C extends B implements I, the deque gets C's interfaces, then B's
        // interfaces, then B.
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
                // Super-interfaces are appended as each interface is popped, so the whole
                // interface hierarchy is checked.
                parents.addAll(parent.parents().interfaces());
            }
            for (MethodInfo method : parent.methods().all()) {
                // Every method of an interface must be implemented, but only the abstract methods
                // of a superclass.
                if ((isInterface || method.getModifiers().has(ModifierTypeInfos.ABSTRACT)) && !isImplemented(method)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("missing.interface.method",
                            type.getApexName(), parent.getApexName() + "." + method.getName()));
                }
            }
        }
    }

    private boolean isImplemented(MethodInfo method) {
        // Only this class and its superclasses are searched, for a non-abstract method with the
        // same name and parameter types.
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

    @Override
    public void emit(Emitter emitter) {
        // Instance initializers are not passed here because the constructor prologues emit them.
        // Inner types are emitted after this class's own bytes.
        List<AstNode> members = new ArrayList<>(fields);
        members.addAll(properties);
        members.addAll(methods);
        emit(emitter, members, innerTypes);
    }

    public Optional<TypeRef> getSuperClassRef() {
        return decl.superClass;
    }

    public List<TypeRef> getInterfaceRefs() {
        return decl.interfaces;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("classType", type).toString();
    }
}
