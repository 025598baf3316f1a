package apex.jorje.semantic.symbol.type;

/** Collection types with fixed arguments. */
public final class ReifiedTypeInfos {
    /**
     * Built once at class init. Each createList call makes a new instance.
     */
    public static final GenericTypeInfo ID_LIST = GenericTypeInfoFactory.createList(TypeInfos.ID);

    private ReifiedTypeInfos() {
    }
}
