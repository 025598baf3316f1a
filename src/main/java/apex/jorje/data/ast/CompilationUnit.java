/*
 * Models the root of one parsed source as one of four node kinds. The enum, class and interface
 * kinds each wrap a top-level declaration, while the trigger kind holds its name, target, usages
 * and body directly. Callers read a unit through match, which returns a value of the caller's
 * choosing.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;

import java.util.List;

/** A parsed source file: one top-level type or a trigger. */
public abstract class CompilationUnit extends Node {
    /**
     * Package-private, so the set of unit kinds can only be extended within this package.
     */
    CompilationUnit(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public static final class EnumDeclUnit extends CompilationUnit {
        public final EnumDecl body;

        public EnumDeclUnit(EnumDecl body) {
            // Each wrapper takes its declaration's location, so the unit points where that
            // declaration does.
            super(body.loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class ClassDeclUnit extends CompilationUnit {
        public final ClassDecl body;

        public ClassDeclUnit(ClassDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final InterfaceDecl body;

        public InterfaceDeclUnit(InterfaceDecl body) {
            super(body.loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Identifier name;
        public final Identifier target;
        public final List<TriggerUsage> usages;
        public final Stmnt body;

        public TriggerDeclUnit(Identifier name, Identifier target, List<TriggerUsage> usages, Stmnt body) {
            // A trigger's location is its name's.
            super(name.getLoc());
            this.name = name;
            this.target = target;
            this.usages = usages;
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> block) { return block._case(this); }
    }

    /**
     * Has no default variant, so every matcher must handle all four kinds.
     */
    public interface MatchBlock<R> {
        R _case(EnumDeclUnit x);
        R _case(ClassDeclUnit x);
        R _case(InterfaceDeclUnit x);
        R _case(TriggerDeclUnit x);
    }
}
