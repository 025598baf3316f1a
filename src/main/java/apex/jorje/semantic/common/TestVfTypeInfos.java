package apex.jorje.semantic.common;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The Visualforce component types the test providers serve: {@code Component.Apex.OutputText}.
 */
public final class TestVfTypeInfos {
    public static final TypeInfo OUTPUT_TEXT = StandardTypeInfoImpl.builder()
            .setApexName("Component.Apex.OutputText")
            .setBytecodeName("Component/apex/OutputText")
            .setNamespace(Namespaces.APEX)
            .setBasicType(BasicType.VF_COMPONENT)
            .buildResolved();

    private TestVfTypeInfos() {
    }
}
