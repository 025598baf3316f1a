/*
 * Represents a method or constructor in the semantic tree and carries it from header resolution
 * through validation to bytecode emission. Source methods start from a MethodDecl and build their
 * MethodInfo in resolveHeaders. That call also enters the MethodInfo in the defining type's method
 * table, unless a same-name method with equivalent parameter types is already there. Generated
 * methods arrive with a MethodInfo already built. validate checks the declaration, then validates
 * the body in a fresh local scope holding the parameters, and emit writes annotations, an optional
 * prologue and the body between startMethod and endMethod.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.IntStream;

/** A method or constructor, declared in source or generated. */
public class Method implements AstNode {
    /**
     * Empty type reference with no names, returned for methods with no written return type.
     */
    private static final TypeRef NO_TYPE_REF = TypeRef._TypeRef(ImmutableList.of(), ImmutableList.of(), 0);

    private final TypeInfo definingType;
    private final MethodDecl decl;
    private final List<Parameter> parameters;
    private final ModifierNode modifiers;
    private final Statement body;
    /**
     * Given up front for generated methods; built in resolveHeaders for source ones.
     */
    private MethodInfo methodInfo;
    /**
     * Set from outside through setPrologue and emitted ahead of the body.
     */
    private Statement prologue;

    /**
     * Generated path: there is no declaration or modifier node, so declaration checks are skipped
     * and getModifiers reads the MethodInfo.
     */
    Method(MethodInfo methodInfo, Statement body) {
        definingType = methodInfo.getDefiningType();
        this.methodInfo = methodInfo;
        this.body = body;
        decl = null;
        parameters = methodInfo.getParameters();
        modifiers = null;
    }

    /**
     * Source path: parameter and body nodes are built here with types left unresolved until
     * resolveHeaders; body is null when the declaration has no statement.
     */
    Method(TypeInfo definingType, ModifierGroup modifiers, MethodDecl decl) {
        this.definingType = definingType;
        this.decl = decl;
        this.modifiers = new ModifierNode(this, modifiers);
        parameters = decl.parameters.stream()
                .map(ref -> Parameter.create(definingType, ref))
                .collect(ImmutableList.toImmutableList());
        body = decl.stmnt.map(stmnt -> AstNodes.get().create(this, stmnt)).orElse(null);
    }

    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        if (decl == null) {
            return;
        }
        // Parameter types must be resolved before the MethodInfo is built, since its parameter
        // list is taken from these nodes.
        parameters.forEach(parameter -> parameter.resolve(symbols));
        // A single-name type spelled void in any case becomes VOID without a lookup; a missing
        // type marks a constructor, which gets VOID and the name <init>.
        TypeInfo returnType = decl.type
                .map(type -> type.getNames().size() == 1 && type.getNames().get(0).getValue().equalsIgnoreCase("void")
                        ? TypeInfos.VOID
                        : symbols.lookupTypeInfo(definingType, type))
                .orElse(TypeInfos.VOID);
        methodInfo = StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setReturnType(returnType)
                .setName(decl.type.isPresent() ? decl.name.getValue() : "<init>")
                .setModifiers(modifiers.getModifiers())
                .setParameters(parameters)
                .setLoc(decl.name.getLoc())
                .build();
        // Overloads need differing parameter types: with foo(Integer) already in the table, a
        // second foo(Integer) is marked invalid and left out, while foo(String) is added.
        if (definingType.methods().get(methodInfo.getName()).stream()
                .anyMatch(other -> hasSameParameterTypes(other, methodInfo))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.already.exists", methodInfo.getCanonicalName()));
        } else {
            definingType.methods().add(methodInfo);
        }
    }

    /**
     * Compares position by position through TypeInfoEquivalence; lists of different length never
     * match, and two empty lists do.
     */
    public static boolean hasSameParameterTypes(MethodInfo a, MethodInfo b) {
        List<TypeInfo> aTypes = a.getParameterTypes();
        List<TypeInfo> bTypes = b.getParameterTypes();
        return aTypes.size() == bTypes.size() && IntStream.range(0, aTypes.size())
                .allMatch(i -> TypeInfoEquivalence.isEquivalent(aTypes.get(i), bTypes.get(i)));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, in the order modifiers, parameters,
        // body; visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            if (modifiers != null) {
                modifiers.traverse(visitor, scope);
            }
            parameters.forEach(parameter -> parameter.traverse(visitor, scope));
            if (body != null) {
                body.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The method is pushed so nested nodes can find it in the scope; the outer finally pops it
        // on every exit, including the early return.
        scope.push(this);
        try {
            if (decl != null) {
                validateDeclaration(symbols, scope);
            }
            // A method with no body, or one already marked invalid, is checked no further, which
            // also skips the missing-return check.
            if (body == null || scope.getErrors().isInvalid(this)) {
                return;
            }
            symbols.pushLocalScope();
            try {
                for (Parameter parameter : parameters) {
                    // A parameter whose name is already declared in this scope is marked invalid,
                    // but the body is still validated.
                    if (!symbols.declareLocal(parameter.getLocalInfo())) {
                        scope.getErrors().markInvalid(parameter,
                                I18nSupport.getLabel("duplicate.variable", parameter.getName().getValue()));
                    }
                }
                body.validate(symbols, scope);
            } finally {
                // Popped in finally so a failure in the body does not leave the parameters visible
                // to later code.
                symbols.popLocalScope();
            }
            TypeInfo returnType = methodInfo.getReturnType();
            // A non-void method whose body can reach its end without returning is flagged, with
            // the return type in the message.
            if (returnType.getBasicType() != BasicType.VOID && body.completesNormally()) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("missing.return.statement", returnType));
            }
        } finally {
            scope.pop(this);
        }
    }

    private void validateDeclaration(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        boolean isConstructor = methodInfo.isConstructor();
        errors.addIfError(this, IdentifierValidator.get().validate(definingType, decl.name.getValue(),
                isConstructor ? IdentifierValidator.Type.CONSTRUCTOR : IdentifierValidator.Type.METHOD, false, false));
        // Constructor names are compared against the canonical name without regard to case.
        if (isConstructor && !decl.name.getValue().equalsIgnoreCase(methodInfo.getCanonicalName())) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.constructor.name", decl.name.getValue()));
        }
        if (!methodInfo.getReturnType().isResolved()) {
            errors.markInvalid(this, decl.type.get().getLoc(),
                    I18nSupport.getLabel("invalid.unresolved.type", decl.type.get()));
        }
        // Interface methods count as abstract whether or not they carry the keyword.
        boolean isAbstract = definingType.getUnitType() == UnitType.INTERFACE
                || getModifiers().has(ModifierTypeInfos.ABSTRACT);
        // An abstract method in a non-abstract class gets only that error. Otherwise being
        // abstract must match having no body: an interface method with a body gives
        // abstract.method.has.body, and a plain class method without one gives
        // method.must.have.body.
        if (definingType.getUnitType() == UnitType.CLASS && getModifiers().has(ModifierTypeInfos.ABSTRACT)
                && !definingType.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            errors.markInvalid(this, I18nSupport.getLabel("abstract.method.in.concrete.class", decl.name.getValue()));
        } else if (isAbstract != (body == null)) {
            errors.markInvalid(this, I18nSupport.getLabel(isAbstract ? "abstract.method.has.body" : "method.must.have.body",
                    decl.name.getValue()));
        }
        // Constructors and static methods are not checked against supertypes.
        if (!isConstructor && !getModifiers().has(ModifierTypeInfos.STATIC)) {
            validateOverride(errors);
        }
        modifiers.validate(symbols, scope);
        parameters.forEach(parameter -> parameter.validate(symbols, scope));
        boolean webService = getModifiers().has(ModifierTypeInfos.WEB_SERVICE);
        CompilerService compiler = symbols.getCompilerService();
        // Invalid parameters or modifiers mark the whole method invalid with no message of its
        // own, and the web-service and RemoteAction type checks are then skipped.
        if (errors.isInvalid(parameters) || errors.isInvalid(modifiers)) {
            errors.markInvalid(this);
        } else if ((webService || getModifiers().has(AnnotationTypeInfos.REMOTE_ACTION)) && !(methodInfo.getReturnType()
                .accept(webService ? compiler.getWebServiceVisitor() : compiler.getRemoteActionReturnVisitor())
                && methodInfo.getParameterTypes().stream().allMatch(type -> type.accept(
                        webService ? compiler.getWebServiceVisitor() : compiler.getRemoteActionParameterVisitor())))) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.method.types", webService ? "webService" : "@RemoteAction"));
        }
    }

    /** An override needs the keyword and a virtual/abstract target; the keyword needs a target. */
    private void validateOverride(Errors errors) {
        MethodInfo overridden = null;
        // Walks up the superclass chain and stops after the first supertype holding a match;
        // within that type, the last matching non-static method in its list is kept.
        for (TypeInfo type = definingType.parents().superType(); type != null && overridden == null;
                type = type.parents().superType()) {
            for (MethodInfo method : type.methods().get(methodInfo.getName())) {
                if (hasSameParameterTypes(method, methodInfo) && !method.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    overridden = method;
                }
            }
        }
        boolean isOverride = getModifiers().has(ModifierTypeInfos.OVERRIDE);
        if (overridden == null && isOverride) {
            errors.markInvalid(this, I18nSupport.getLabel("method.does.not.override", decl.name.getValue()));
        } else if (overridden != null && !overridden.getModifiers().has(ModifierTypeInfos.VIRTUAL)
                && !overridden.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            errors.markInvalid(this, I18nSupport.getLabel("method.not.virtual", decl.name.getValue()));
        } else if (overridden != null && !isOverride) {
            errors.markInvalid(this, I18nSupport.getLabel("method.must.override", decl.name.getValue()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // startMethod must come first: the annotation visitor is then pointed at the method
        // visitor it opens, and endMethod closes it after the body.
        emitter.startMethod(methodInfo);
        if (modifiers != null) {
            emitter.getAnnotationVisitor().set(emitter.getMethodVisitor());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
        }
        // Prologue instructions are written before any of the body's.
        if (prologue != null) {
            prologue.emit(emitter);
        }
        if (body != null) {
            body.emit(emitter);
        }
        emitter.endMethod();
    }

    /** A constructor's super call and field initializers. */
    public void setPrologue(Statement prologue) {
        this.prologue = prologue;
    }

    /** Null until the header is resolved. */
    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public ModifierGroup getModifiers() {
        // Generated methods have no modifier node, so their modifiers come from the MethodInfo.
        return modifiers != null ? modifiers.getModifiers() : methodInfo.getModifiers();
    }

    /** No names for constructors and generated methods. */
    public TypeRef getReturnTypeRef() {
        return decl == null ? NO_TYPE_REF : decl.type.orElse(NO_TYPE_REF);
    }

    @Override
    public Location getLoc() {
        return decl != null ? decl.name.getLoc() : methodInfo.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
