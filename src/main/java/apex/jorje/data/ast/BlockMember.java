package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/** A member of a class or interface body. */
public abstract class BlockMember implements Locatable {
    public final Location loc;

    BlockMember(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static BlockMember _InnerClassMember(ClassDecl body) {
        return new InnerClassMember(body);
    }

    public static BlockMember _InnerInterfaceMember(InterfaceDecl body) {
        return new InnerInterfaceMember(body);
    }

    public static BlockMember _InnerEnumMember(EnumDecl body) {
        return new InnerEnumMember(body);
    }

    public static BlockMember _FieldMember(VariableDecls variableDecls) {
        return new FieldMember(variableDecls);
    }

    public static BlockMember _PropertyMember(PropertyDecl propertyDecl) {
        return new PropertyMember(propertyDecl);
    }

    public static BlockMember _MethodMember(MethodDecl methodDecl) {
        return new MethodMember(methodDecl);
    }

    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        public InnerClassMember(ClassDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        public InnerInterfaceMember(InterfaceDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        public InnerEnumMember(EnumDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        public FieldMember(VariableDecls variableDecls) {
            super(variableDecls.getLoc());
            this.variableDecls = variableDecls;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        public PropertyMember(PropertyDecl propertyDecl) {
            super(propertyDecl.loc);
            this.propertyDecl = propertyDecl;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        public MethodMember(MethodDecl methodDecl) {
            super(methodDecl.loc);
            this.methodDecl = methodDecl;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(InnerClassMember x);
        public abstract void _case(InnerInterfaceMember x);
        public abstract void _case(InnerEnumMember x);
        public abstract void _case(FieldMember x);
        public abstract void _case(PropertyMember x);
        public abstract void _case(MethodMember x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(InnerClassMember x) { _default(x); }
        @Override public void _case(InnerInterfaceMember x) { _default(x); }
        @Override public void _case(InnerEnumMember x) { _default(x); }
        @Override public void _case(FieldMember x) { _default(x); }
        @Override public void _case(PropertyMember x) { _default(x); }
        @Override public void _case(MethodMember x) { _default(x); }

        protected abstract void _default(BlockMember x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(InnerClassMember x);
        public abstract R _case(InnerInterfaceMember x);
        public abstract R _case(InnerEnumMember x);
        public abstract R _case(FieldMember x);
        public abstract R _case(PropertyMember x);
        public abstract R _case(MethodMember x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(InnerClassMember x) { return _default(x); }
        @Override public R _case(InnerInterfaceMember x) { return _default(x); }
        @Override public R _case(InnerEnumMember x) { return _default(x); }
        @Override public R _case(FieldMember x) { return _default(x); }
        @Override public R _case(PropertyMember x) { return _default(x); }
        @Override public R _case(MethodMember x) { return _default(x); }

        protected abstract R _default(BlockMember x);
    }
}
