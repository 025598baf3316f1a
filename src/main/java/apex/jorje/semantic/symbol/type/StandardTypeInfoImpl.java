/*
 * Builds the type of a class, interface, enum or trigger. setViaSource fills a builder from a
 * parsed compilation unit: it picks the namespace, derives the Apex and bytecode names, sets
 * parents according to the kind of unit and starts empty field and method tables. build then makes
 * the instance.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** A class, interface, enum or trigger, from source or built in. */
public class StandardTypeInfoImpl extends AbstractTypeInfo {
    /** Bytecode names of triggers start with this, so a trigger never clashes with a class. */
    private static final String TRIGGER_PREFIX = "__sfdc_trigger/";

    private StandardTypeInfoImpl(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardTypeInfoImpl> {
        private Builder() {
        }

        /** Member tables start empty; only enums and triggers get parents here. */
        public Builder setViaSource(SourceFile source, TypeInfo definingType, CompilationUnit unit) {
            // A nested type takes its enclosing type's namespace; a top-level one takes the source
            // file's, or Namespaces.EMPTY when that is null.
            Namespace namespace = definingType != null ? definingType.getNamespace()
                    : source.getNamespace() != null ? source.getNamespace() : Namespaces.EMPTY;
            Declaration decl;
            if (unit instanceof CompilationUnit.EnumDeclUnit x) {
                decl = new Declaration(UnitType.ENUM, x.body.name, x.body.modifiers,
                        new StandardParentTable(InternalTypeInfos.ENUM, ImmutableList.of()));
            } else if (unit instanceof CompilationUnit.ClassDeclUnit x) {
                decl = new Declaration(UnitType.CLASS, x.body.name, x.body.modifiers, new StandardParentTable());
            } else if (unit instanceof CompilationUnit.InterfaceDeclUnit x) {
                decl = new Declaration(UnitType.INTERFACE, x.body.name, x.body.modifiers, new StandardParentTable());
            } else {
                // Any unit that is not an enum, class or interface is cast as a trigger, so any
                // other kind throws ClassCastException.
                CompilationUnit.TriggerDeclUnit trigger = (CompilationUnit.TriggerDeclUnit) unit;
                // Triggers carry no modifiers and share StandardParentTable.EMPTY, whereas classes
                // and interfaces each get a fresh table.
                decl = new Declaration(UnitType.TRIGGER, trigger.name, ImmutableList.of(), StandardParentTable.EMPTY);
            }

            String name = decl.name.getValue();
            // Nested example: Inner inside Outer gets the Apex name Outer.Inner and a bytecode
            // name made of Outer's bytecode name plus $Inner.
            if (definingType != null) {
                setApexName(definingType.getApexName() + "." + name);
                setBytecodeName(definingType.getBytecodeName() + "$" + name);
            } else {
                String prefix = decl.unitType == UnitType.TRIGGER ? TRIGGER_PREFIX : "";
                boolean hasNamespace = !Namespace.isEmptyOrNull(namespace);
                setApexName(hasNamespace ? namespace + "." + name : name);
                // Top-level example: with namespace a__b, class Foo gets the Apex name a__b.Foo
                // and the bytecode name a/b/Foo; a trigger adds TRIGGER_PREFIX in front, and an
                // empty namespace leaves just the name.
                setBytecodeName(prefix + (hasNamespace ? namespace.toString().replace("__", "/") + "/" + name : name));
            }
            // source must not be null: its version is read here to build the modifier group.
            return setEnclosingType(definingType)
                    .setNamespace(namespace)
                    .setModifiers(ModifierGroup.builder().addModifiers(decl.modifiers, source.getVersion()).build())
                    .setUnitType(decl.unitType)
                    .setBasicType(BasicType.APEX_OBJECT)
                    .setParents(decl.parents)
                    .setFields(new StandardFieldTable())
                    .setMethods(new StandardMethodTable())
                    .setCodeUnitDetails(CodeUnitDetails.of(source));
        }

        @Override
        public StandardTypeInfoImpl build() {
            return new StandardTypeInfoImpl(this);
        }
    }

    /**
     * Gathers the values that depend on the unit kind so the naming and setter chain above serve
     * all four kinds.
     */
    private record Declaration(UnitType unitType, Identifier name, List<Modifier> modifiers, ParentTable parents) {
    }
}
