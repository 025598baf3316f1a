package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/** Runtime calls on the database. */
public final class DatabaseEmitMethods {
    /**
     * Slash-separated internal name, as JVM owners require. Every call below returns Object, so
     * its result needs a cast.
     */
    private static final String DATABASE = AsmMethod.INTEROP + "Database";

    /** (SObject type name) -> an empty query result list of that type. */
    public static final AsmMethod GET_EMPTY_QUERY_LOCATOR = new AsmMethod(Opcodes.INVOKESTATIC, DATABASE,
            "getEmptyQueryLocator", "(Ljava/lang/String;)Ljava/lang/Object;");

    /** (SOQL text, bound values) -> a list of SObjects, or an Integer for COUNT(). */
    public static final AsmMethod QUERY = new AsmMethod(Opcodes.INVOKESTATIC, DATABASE, "query",
            "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");

    /** (SOSL text, bound values) -> one list of SObjects per object returned. */
    public static final AsmMethod SEARCH = new AsmMethod(Opcodes.INVOKESTATIC, DATABASE, "search",
            "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");

    private DatabaseEmitMethods() {
    }
}
