/*
 * Defines one resolved Visualforce component type, Component.c.Panel, with a slash-separated
 * bytecode name, for test symbol providers to return.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Visualforce component types the test providers serve. */
public final class TestVfTypeInfos {
    public static final TypeInfo PANEL = StandardTypeInfoImpl.builder()
            .setApexName("Component.c.Panel")
            .setBytecodeName("Component/c/Panel")
            .setBasicType(BasicType.VF_COMPONENT)
            .buildResolved();

    private TestVfTypeInfos() {
    }
}
