/*
 * Builds the method list of an Apex interface. create computes one modifier group: GLOBAL if the
 * interface itself is global, otherwise PUBLIC, plus ABSTRACT and EXPLICIT_STATEMENT_EXECUTED.
 * Each non-null member of the declaration is dispatched through the Builder switch. Method members
 * become user methods carrying those modifiers, and any other member kind throws. The collected
 * methods are frozen into an immutable list.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class UserInterfaceMembers {
    private final List<Method> methods;

    /**
     * Private, so instances come only from create after every member has been switched.
     */
    private UserInterfaceMembers(Builder builder) {
        methods = builder.methodBuilder.build();
    }

    public static UserInterfaceMembers create(UserInterface node, TypeInfo interfaceType, InterfaceDecl body) {
        ModifierGroupBuilder methodModifiers = ModifierGroup.builder()
                .addModifiers(interfaceType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                ? ModifierTypeInfos.GLOBAL
                                : ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.ABSTRACT,
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED);

        Builder builder = new Builder(node, methodModifiers);

        // Null members are skipped; the rest reach _case or _default by their kind.
        for (BlockMember member : AstNodes.filterNotNull(body.members)) {
            member._switch(builder);
        }

        return new UserInterfaceMembers(builder);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("methods", methods)
                .toString();
    }

    public List<Method> getMethods() {
        return methods;
    }

    private static class Builder extends BlockMember.SwitchBlockWithDefault {
        private final UserInterface node;
        private final ModifierGroupBuilder methodModifiers;
        private final ImmutableList.Builder<Method> methodBuilder;

        private Builder(UserInterface node, ModifierGroupBuilder methodModifiers) {
            this.node = node;
            this.methodModifiers = methodModifiers;
            methodBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.MethodMember method) {
            // The one modifier builder is shared by all methods, so its location is reset to this
            // method's name just before build. The error location then follows each method.
            methodModifiers.setLoc(method.methodDecl.name.getLoc());
            methodBuilder.add(MethodFactory.createUserMethod(node, methodModifiers.build(), method.methodDecl));
        }

        @Override
        protected void _default(BlockMember x) {
            // An interface body may contain only methods here; any other member kind throws
            // UnexpectedCodePathException.
            throw new UnexpectedCodePathException();
        }
    }
}
