package apex.jorje.semantic.symbol.type;

import apex.jorje.services.Version;

/** The broad category of a type. */
public enum BasicType {
    INTEGER, LONG, DOUBLE, DECIMAL, BOOLEAN, STRING, VOID, APEX_OBJECT, TIME, DATE, DATE_TIME, OBJECT, ID, BLOB,
    NULL, ANNOTATION, JAVA, CURRENCY, VF_COMPONENT, FLOW_INTERVIEW, MODIFIER, LIST_ITERATOR, SOBJECT, LIST, SET, MAP;

    /** The first version in which a scalar's name is reserved and may take a System prefix. */
    public Version getMinVersion() {
        // Every constant returns Version.V140, since no constant has a body that overrides this.
        return Version.V140;
    }
}
