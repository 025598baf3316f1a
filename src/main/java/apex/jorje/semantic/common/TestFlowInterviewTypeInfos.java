/*
 * Defines one resolved flow interview type with fixed Apex and bytecode names, for test symbol
 * providers to return.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Flow interview types the test providers serve. */
public final class TestFlowInterviewTypeInfos {
    public static final TypeInfo TEST_FLOW = StandardTypeInfoImpl.builder()
            .setApexName("Flow.Interview.TestFlow")
            .setBytecodeName("Flow/Interview/TestFlow")
            .setBasicType(BasicType.FLOW_INTERVIEW)
            .buildResolved();

    /**
     * Private so the class serves only as a holder of constants.
     */
    private TestFlowInterviewTypeInfos() {
    }
}
