/*
 * Holds two shared, already-resolved type descriptors in the System namespace: one for Object and
 * one for Exception. Both are built once, when the class loads.
 */
package apex.jorje.lsp.impl.symbols;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;

/** System.Object and System.Exception as the index names them. */
public final class ApexStandardTypeInfos {
    public static final StandardTypeInfoImpl APEX_OBJECT = StandardTypeInfoImpl.builder()
        .setApexName("System.Object")
        .setBytecodeName("System/Object")
        .setNamespace(Namespaces.SYSTEM)
        .setBasicType(BasicType.OBJECT)
        .buildResolved();
    /**
     * Unlike APEX_OBJECT, whose basic type is OBJECT, this descriptor is built with basic type
     * APEX_OBJECT.
     */
    public static final StandardTypeInfoImpl APEX_EXCEPTION = StandardTypeInfoImpl.builder()
        .setApexName("System.Exception")
        .setBytecodeName("System/Exception")
        .setNamespace(Namespaces.SYSTEM)
        .setBasicType(BasicType.APEX_OBJECT)
        .buildResolved();

    /**
     * Private constructor: the class only holds constants.
     */
    private ApexStandardTypeInfos() {
    }
}
