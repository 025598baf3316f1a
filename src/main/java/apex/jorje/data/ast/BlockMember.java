/*
 * Models each kind of class or interface member as a node that wraps its declaration and is
 * visited through a void switch. A SwitchBlock must handle all six kinds. SwitchBlockWithDefault
 * lets a visitor override only the kinds it cares about and send the rest to one fallback.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/** A member of a class or interface body. */
public abstract class BlockMember extends Node {
    /**
     * Package-private, so member kinds can only be defined in this package.
     */
    BlockMember(Location loc) {
        super(loc);
    }

    /**
     * Each subclass calls the _case overload for its own type; nothing is returned, so visitors
     * gather their results in their own state.
     */
    public abstract void _switch(SwitchBlock block);

    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        public InnerClassMember(ClassDecl body) {
            // Each wrapper takes its declaration's location, while a field member reads it through
            // getLoc on its variable declarations.
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
    }

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        public InnerInterfaceMember(InterfaceDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
    }

    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        public InnerEnumMember(EnumDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
    }

    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        public FieldMember(VariableDecls variableDecls) {
            super(variableDecls.getLoc());
            this.variableDecls = variableDecls;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
    }

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        public PropertyMember(PropertyDecl propertyDecl) {
            super(propertyDecl.loc);
            this.propertyDecl = propertyDecl;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
    }

    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        public MethodMember(MethodDecl methodDecl) {
            super(methodDecl.loc);
            this.methodDecl = methodDecl;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
    }

    /**
     * Adding a member kind means adding a method here, which every direct implementer must then
     * provide.
     */
    public interface SwitchBlock {
        void _case(InnerClassMember x);
        void _case(InnerInterfaceMember x);
        void _case(InnerEnumMember x);
        void _case(FieldMember x);
        void _case(PropertyMember x);
        void _case(MethodMember x);
    }

    /**
     * Sends every case to _default; a subclass overrides the _case methods it needs and handles
     * all the others in one place.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override public void _case(InnerClassMember x) { _default(x); }
        @Override public void _case(InnerInterfaceMember x) { _default(x); }
        @Override public void _case(InnerEnumMember x) { _default(x); }
        @Override public void _case(FieldMember x) { _default(x); }
        @Override public void _case(PropertyMember x) { _default(x); }
        @Override public void _case(MethodMember x) { _default(x); }

        /**
         * Receives any member whose _case was not overridden, typed only as BlockMember.
         */
        protected abstract void _default(BlockMember x);
    }
}
