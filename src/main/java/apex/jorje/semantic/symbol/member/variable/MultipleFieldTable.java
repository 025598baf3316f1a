package apex.jorje.semantic.symbol.member.variable;

/** A field table where a static and an instance field may share a name (SObject fields). */
public class MultipleFieldTable extends StandardFieldTable {
    /**
     * A static and an instance field may share a key. get tells them apart by mode, and ANY
     * returns whichever was added first.
     */
    @Override
    boolean allowsSameName() {
        return true;
    }
}
