package apex.jorje.semantic.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The flow interview types the test providers serve: {@code Flow.Interview.TestFlow}.
 */
public final class TestFlowInterviewTypeInfos {
    public static final TypeInfo TEST_FLOW = StandardTypeInfoImpl.builder()
            .setApexName("Flow.Interview.TestFlow")
            .setBytecodeName("Flow/Interview/TestFlow")
            .setBasicType(BasicType.FLOW_INTERVIEW)
            .buildResolved();

    private TestFlowInterviewTypeInfos() {
    }
}
