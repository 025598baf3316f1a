package apex.jorje.semantic.symbol.type;

/** The kind of unit a type is declared as. */
public enum UnitType {
    CLASS, INTERFACE, ENUM, TRIGGER, ANNOTATION
}
