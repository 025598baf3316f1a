package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An Apex interface, compiled to a JVM interface of abstract methods; it may extend other
 * interfaces.
 */
public class UserInterface extends Compilation {
    private final InterfaceDecl decl;
    private final TypeInfo interfaceType;
    private final ModifierNode modifiers;
    private final UserInterfaceMembers members;
    private final AdditionalInfo additionalInfo;

    public UserInterface(SourceFile source, AstNode definingNode, CompilationUnit.InterfaceDeclUnit unit) {
        decl = unit.body;
        interfaceType = StandardTypeInfoImpl.builder()
                .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
                .build();
        modifiers = new ModifierNode(this, interfaceType.getModifiers());
        members = UserInterfaceMembers.create(this, interfaceType, decl);
        additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
    }

    @Override
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            interfaceType.parents().setSuperType(null);
            interfaceType.parents().setInterfaces(
                    CompilationUtil.resolveInterfaces(symbols, scope, this, decl.superInterfaces));
            members.getMethods().forEach(method -> method.resolveHeaders(symbols, scope));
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
                members.getMethods().forEach(method -> method.traverse(visitor, scope));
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
            errors.addIfError(this, IdentifierValidator.get().validate(interfaceType, decl.name.getValue(),
                    IdentifierValidator.Type.INTERFACE, TypeInfoUtil.isTopLevel(interfaceType), false));
            modifiers.validate(symbols, scope);
            members.getMethods().forEach(method -> method.validate(symbols, scope));
            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationUtil.emit(emitter, this, modifiers, additionalInfo, ImmutableList.<AstNode>copyOf(members.getMethods()),
                ImmutableList.of());
    }

    /**
     * The declared super-interface names.
     */
    public List<TypeRef> getInterfaceRefs() {
        return decl.superInterfaces;
    }

    @Override
    public Location getLoc() {
        return decl.name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return interfaceType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("interfaceType", interfaceType).add("members", members).toString();
    }
}
