/*
 * Keeps extra Exception-family types for older API versions and picks the Exception type a given
 * version sees. Each is made by exception, with a bytecode name under the exception package and
 * TypeInfos.EXCEPTION as its parent.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

/** Built-in types whose meaning depends on the code's version. */
public final class VersionedTypeInfos {
    /** Exception as code before V156 sees it. */
    public static final StandardTypeInfoImpl EXCEPTION_PRE_V156 = exception("Exception", "ExceptionPreV156");
    /** ListException's name before V148. */
    public static final StandardTypeInfoImpl ARRAY_EXCEPTION = exception("System.ArrayException", "ArrayException");
    public static final StandardTypeInfoImpl LIST_EXCEPTION = exception("System.ListException", "ListException");

    private VersionedTypeInfos() {
    }

    /**
     * For example, V154 is before V156 and gets EXCEPTION_PRE_V156, while V156 and later get
     * TypeInfos.EXCEPTION.
     */
    public static TypeInfo getException(Version version) {
        return version.isLessThan(Version.V156) ? EXCEPTION_PRE_V156 : TypeInfos.EXCEPTION;
    }

    /**
     * simpleName sets the bytecode name, so EXCEPTION_PRE_V156 shares the Apex name Exception with
     * TypeInfos.EXCEPTION but is not equivalent to it.
     */
    public static StandardTypeInfoImpl exception(String apexName, String simpleName) {
        return StandardTypeInfoImpl.builder()
                .setApexName(apexName)
                .setBytecodeName("com/salesforce/api/exception/" + simpleName)
                .setBasicType(BasicType.APEX_OBJECT)
                .setParents(new StandardParentTable(TypeInfos.EXCEPTION, ImmutableList.of()))
                .buildResolved();
    }
}
