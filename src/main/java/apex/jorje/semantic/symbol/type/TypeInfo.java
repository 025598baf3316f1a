package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

/** What the compiler knows about a type. */
public interface TypeInfo {
    /** e.g. {@code Outer.Inner} or {@code List<String>}. */
    String getApexName();

    /** The JVM internal name, e.g. {@code ns/Outer$Inner}. */
    String getBytecodeName();

    /** The JVM descriptor, e.g. {@code Lns/Outer$Inner;}. */
    String getTypeSignature();

    Namespace getNamespace();

    ModifierGroup getModifiers();

    BasicType getBasicType();

    UnitType getUnitType();

    boolean isResolved();

    ParentTable parents();

    FieldTable fields();

    MethodTable methods();

    /**
     * Visibility treats a type whose details have no source as visible from anywhere.
     */
    CodeUnitDetails getCodeUnitDetails();

    /** Null for a top-level type. */
    TypeInfo getEnclosingType();

    /**
     * Empty for a raw or non-generic type; CollectionTypeInfoUtil then reads each missing argument
     * as Object.
     */
    List<TypeInfo> getTypeArguments();

    <T> T accept(TypeInfoVisitor<T> visitor);
}
