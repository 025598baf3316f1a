/*
 * Represents a parsed Apex interface across the compiler phases: parent resolution, header
 * resolution, validation, traversal and emission. Each phase runs inside inScope with the given
 * scope and hands the work to the methods held in members, which the constructor builds once from
 * the declaration body. An interface never gets a superclass; only its declared super-interfaces
 * are resolved. Traversal visits modifiers, methods and additional info only when the visitor
 * accepts this node, but it always ends with visitEnd.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/** An Apex interface, compiled to a JVM interface. */
public class UserInterface extends UserCompilation {
    /**
     * The parsed interface body; its superInterfaces list feeds both parent resolution and
     * getInterfaceRefs.
     */
    private final InterfaceDecl decl;
    private final UserInterfaceMembers members;

    public UserInterface(SourceFile source, AstNode definingNode, CompilationUnit.InterfaceDeclUnit unit) {
        super(source, definingNode, unit, unit.body.name);
        decl = unit.body;
        members = UserInterfaceMembers.create(this, type, decl);
    }

    @Override
    public void resolveParents(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            // An interface has no superclass, so the super type is cleared explicitly before the
            // declared super-interfaces are resolved.
            type.parents().setSuperType(null);
            resolveInterfaces(symbols, scope, decl.superInterfaces);
        });
    }

    @Override
    public void resolveHeaders(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            members.getMethods().forEach(method -> method.resolveHeaders(symbols, scope));
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        inScope(scope, () -> {
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                members.getMethods().forEach(method -> method.traverse(visitor, scope));
                additionalInfo.traverse(visitor, scope);
            }
            // visitEnd runs even when visit returned false, so a visitor that skips the children
            // still gets a matching end call.
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        inScope(scope, () -> {
            // The name and header are checked as an interface identifier before the modifiers and
            // the methods are validated.
            validateDeclaration(scope.getErrors(), IdentifierValidator.Type.INTERFACE);
            modifiers.validate(symbols, scope);
            members.getMethods().forEach(method -> method.validate(symbols, scope));
        });
    }

    @Override
    public void emit(Emitter emitter) {
        // Only the interface's methods are emitted; the second list passed is empty.
        emit(emitter, members.getMethods(), ImmutableList.of());
    }

    /**
     * Returns the super-interface references as parsed, not the types they resolve to.
     */
    public List<TypeRef> getInterfaceRefs() {
        return decl.superInterfaces;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("interfaceType", type).add("members", members).toString();
    }
}
