package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/** A parsed source file: one top-level type or a trigger. */
public abstract class CompilationUnit implements Locatable {
    public final Location loc;

    CompilationUnit(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract void _switch(SwitchBlock block);

    public abstract <R> R match(MatchBlock<R> block);

    public static CompilationUnit _EnumDeclUnit(EnumDecl body) {
        return new EnumDeclUnit(body);
    }

    public static CompilationUnit _ClassDeclUnit(ClassDecl body) {
        return new ClassDeclUnit(body);
    }

    public static CompilationUnit _InterfaceDeclUnit(InterfaceDecl body) {
        return new InterfaceDeclUnit(body);
    }

    public static CompilationUnit _TriggerDeclUnit(Location loc, Identifier name, Identifier target, List<TriggerUsage> usages, Stmnt body) {
        return new TriggerDeclUnit(loc, name, target, usages, body);
    }

    public static final class EnumDeclUnit extends CompilationUnit {
        public final EnumDecl body;

        public EnumDeclUnit(EnumDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ClassDeclUnit extends CompilationUnit {
        public final ClassDecl body;

        public ClassDeclUnit(ClassDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final InterfaceDecl body;

        public InterfaceDeclUnit(InterfaceDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Identifier name;
        public final Identifier target;
        public final List<TriggerUsage> usages;
        public final Stmnt body;

        public TriggerDeclUnit(Location loc, Identifier name, Identifier target, List<TriggerUsage> usages, Stmnt body) {
            super(loc);
            this.name = name;
            this.target = target;
            this.usages = usages;
            this.body = body;
        }

        @Override public void _switch(SwitchBlock block) { block._case(this); }
        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public abstract static class SwitchBlock {
        public abstract void _case(EnumDeclUnit x);
        public abstract void _case(ClassDeclUnit x);
        public abstract void _case(InterfaceDeclUnit x);
        public abstract void _case(TriggerDeclUnit x);
    }

    public abstract static class SwitchBlockWithDefault extends SwitchBlock {
        @Override public void _case(EnumDeclUnit x) { _default(x); }
        @Override public void _case(ClassDeclUnit x) { _default(x); }
        @Override public void _case(InterfaceDeclUnit x) { _default(x); }
        @Override public void _case(TriggerDeclUnit x) { _default(x); }

        protected abstract void _default(CompilationUnit x);
    }

    public abstract static class MatchBlock<R> {
        public abstract R _case(EnumDeclUnit x);
        public abstract R _case(ClassDeclUnit x);
        public abstract R _case(InterfaceDeclUnit x);
        public abstract R _case(TriggerDeclUnit x);
    }

    public abstract static class MatchBlockWithDefault<R> extends MatchBlock<R> {
        @Override public R _case(EnumDeclUnit x) { return _default(x); }
        @Override public R _case(ClassDeclUnit x) { return _default(x); }
        @Override public R _case(InterfaceDeclUnit x) { return _default(x); }
        @Override public R _case(TriggerDeclUnit x) { return _default(x); }

        protected abstract R _default(CompilationUnit x);
    }
}
