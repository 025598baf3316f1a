/*
 * Writes the compiled type's runtime annotation and its InnerClasses entry into the class
 * currently being emitted. Both emit methods act on the class writer of the type context on top of
 * the emitter's type stack, so that context must already be pushed. UserCompilation.emit calls
 * emitAnnotation before any member is emitted and emit after all of them. Location and defining
 * type are taken from the defining node given to the builder. Traversal treats the node as a leaf,
 * and validation does nothing.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/** A compiled type's own annotation (Apex name, API version) and InnerClasses entry. */
public class AdditionalInfo implements AstNode {
    /**
     * JVM type descriptor of the annotation type that emitAnnotation writes on each emitted class.
     */
    private static final String TYPE_DESCRIPTOR = "Lcom/salesforce/api/interop/ApexType;";

    private final AstNode definingNode;

    private AdditionalInfo(Builder builder) {
        definingNode = builder.definingNode;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {}

    public void emitAnnotation(Emitter emitter) {
        TypeInfo type = getDefiningType();
        // The true flag makes the annotation visible at runtime in ASM.
        AnnotationVisitor annotation = classWriter(emitter).visitAnnotation(TYPE_DESCRIPTOR, true);
        annotation.visit("name", type.getApexName());
        // The version is the external form of the code unit's version, not the internal one.
        annotation.visit("version", type.getCodeUnitDetails().getVersion().getExternal());
        annotation.visitEnd();
    }

    @Override
    public void emit(Emitter emitter) {
        TypeInfo type = getDefiningType();
        TypeInfo enclosing = type.getEnclosingType();
        // Top-level types have no enclosing type and get no InnerClasses entry.
        if (enclosing != null) {
            String name = type.getBytecodeName();
            classWriter(emitter).visitInnerClass(name, enclosing.getBytecodeName(),
                    name.substring(name.lastIndexOf('$') + 1), Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC);
        }
    }

    private static ClassWriter classWriter(Emitter emitter) {
        return emitter.getTypeStack().peek().getClassWriter();
    }

    @Override
    public Location getLoc() {
        return definingNode.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    public static class Builder {
        /**
         * Must be set before build, because getLoc and getDefiningType dereference it.
         */
        private AstNode definingNode;

        private Builder() {}

        public Builder setDefiningNode(AstNode definingNode) {
            this.definingNode = definingNode;
            return this;
        }

        public AdditionalInfo build() {
            return new AdditionalInfo(this);
        }
    }
}
