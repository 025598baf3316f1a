/*
 * Wraps the ModifierGroup of one declaration as an AST node tied to its owner. Validation builds a
 * context whose kind follows the owner's class, validates each annotation against the owner's
 * defining type, then runs each type's rule group against that context. Emission writes
 * bytecode-visible keyword modifiers as boolean annotations and lets each annotation node emit
 * itself. getContext stays null until validate has run.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** The modifiers and annotations of one declaration. */
public class ModifierNode implements AstNode {
    private final AstNode owner;
    private final ModifierGroup modifiers;
    private AnnotationContext context;

    public ModifierNode(AstNode owner, ModifierGroup modifiers) {
        this.owner = owner;
        this.modifiers = modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Annotation children are visited only when the visitor accepts this node, but visitEnd
        // runs either way.
        if (visitor.visit(this, scope)) {
            modifiers.getAnnotations().forEach(annotation -> annotation.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Stored so that getContext works after validation; the same context instance is handed to
        // every rule group below.
        context = createContext(symbols, scope);
        scope.push(this);
        try {
            // Annotations are validated before any rule group runs, and each one is given the
            // owner's defining type first.
            for (Annotation annotation : modifiers.getAnnotations()) {
                annotation.setDefiningType(getDefiningType());
                annotation.validate(symbols, scope);
            }
            // Rule groups run in the group's insertion order. Unresolved annotations are absent
            // from the set, so only the node validation above applies to them.
            modifiers.all().forEach(type -> type.getRuleGroup().validate(context, type));
        } finally {
            scope.pop(this);
        }
    }

    private AnnotationContext createContext(SymbolResolver symbols, ValidationScope scope) {
        // The order of checks matters: a Method gets a MethodContext with its method info, any
        // Compilation gets a TypeContext, and anything else gets a FieldContext.
        if (owner instanceof Method) {
            return new MethodContext(this, symbols, scope, ((Method) owner).getMethodInfo());
        }
        if (owner instanceof Compilation) {
            // A compilation that is neither a class, an interface nor an enum is classed as a
            // trigger.
            Element element = owner instanceof UserClass ? Element.CLASS
                    : owner instanceof UserInterface ? Element.INTERFACE
                    : owner instanceof UserEnum ? Element.ENUM
                    : Element.TRIGGER;
            return new TypeContext(this, symbols, scope, element);
        }
        // An owner that is none of field, property or parameter falls back to LOCAL.
        Element element = owner instanceof Field ? Element.FIELD
                : owner instanceof Property ? Element.PROPERTY
                : owner instanceof Parameter ? Element.PARAMETER
                : Element.LOCAL;
        return new FieldContext(this, symbols, scope, element);
    }

    @Override
    public void emit(Emitter emitter) {
        for (ModifierOrAnnotationTypeInfo type : modifiers.all()) {
            // Only keyword modifier types are emitted here, each as a boolean annotation set to
            // true under its bytecode name; annotation types are left to their nodes' own emit.
            if (type instanceof ModifierTypeInfo && type.isBytecodeVisible()) {
                emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(type.getBytecodeName(), true);
            }
        }
        modifiers.getAnnotations().forEach(annotation -> annotation.emit(emitter));
    }

    /** Set by validate. */
    public AnnotationContext getContext() {
        return context;
    }

    public AstNode getOwner() {
        return owner;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Location getLoc() {
        return modifiers.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return owner.getDefiningType();
    }
}
