/*
 * A type-matching branch of a switch. validate resolves the named type and, only if it resolves,
 * declares a local of that type in a fresh local scope, where the body is then validated. emitTest
 * checks the switch value with instanceof and, on a match, stores the cast value in that local.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** {@code when Account a { ... }}: an instanceof match. */
public class TypeWhenBlock extends WhenBlock {
    private final TypeRef typeRef;
    private final Identifier name;
    private TypeInfo type;
    private LocalInfo local;

    TypeWhenBlock(SwitchStatement parent, apex.jorje.data.ast.WhenBlock.TypeWhen block) {
        super(parent, block.loc, block.stmnt);
        typeRef = block.typeRef;
        name = block.name;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public TypeInfo getType() {
        return type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = lookupType(symbols, scope, typeRef);
        // With an unresolved type neither the local nor the body is validated, and local stays
        // null.
        if (type.isResolved()) {
            inLocalScope(symbols, () -> {
                local = declareLocal(symbols, scope, this, name, type);
                statement.validate(symbols, scope);
            });
        }
    }

    @Override
    void emitTest(Emitter emitter, int valueSlot, Label noMatch) {
        // instanceof pushes 0 for a null value just as for a value of another type, so a null
        // value never matches this branch.
        emitter.emitVar(loc, Opcodes.ALOAD, valueSlot);
        emitter.emitType(loc, Opcodes.INSTANCEOF, type);
        emitter.emitJump(loc, Opcodes.IFEQ, noMatch);
        // instanceof consumed the value, so it is loaded again; the cast gives the stored value
        // the local's type.
        emitter.emitVar(loc, Opcodes.ALOAD, valueSlot);
        emitter.emitType(loc, Opcodes.CHECKCAST, type);
        emitter.emitVar(loc, Opcodes.ASTORE, local.getPosition(emitter));
    }
}
