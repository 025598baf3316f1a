package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Something a name can be read from or stored into: a local, parameter, field or property. */
public interface Variable extends Member {
    TypeInfo getType();

    /**
     * Variables built through AbstractVariable report Locations.NONE unless setLoc was called.
     */
    Location getLoc();

    <T, C> T accept(VariableVisitor<T, C> visitor, C context);
}
