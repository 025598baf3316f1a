/*
 * Represents a written type reference and renders it back to text. toString joins the identifier
 * values with dots. It appends the type arguments in angle brackets when there are any, recursing
 * into each, and adds one [] per array level.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.List;
import java.util.stream.Collectors;

/** A type name as written: dotted names, type arguments of the last name, array dimensions. */
public final class TypeRef implements Locatable {
    /**
     * TypeRef is not a Node: it stores no location and computes one from the first name on demand.
     */
    public final List<Identifier> names;
    public final List<TypeRef> typeArguments;
    public final int arrayNesting;

    public TypeRef(List<Identifier> names, List<TypeRef> typeArguments, int arrayNesting) {
        this.names = names;
        this.typeArguments = typeArguments;
        this.arrayNesting = arrayNesting;
    }

    public static TypeRef _TypeRef(List<Identifier> names, List<TypeRef> typeArguments, int arrayNesting) {
        return new TypeRef(names, typeArguments, arrayNesting);
    }

    public List<Identifier> getNames() {
        return names;
    }

    public List<TypeRef> getTypeArguments() {
        return typeArguments;
    }

    public int getArrayNesting() {
        return arrayNesting;
    }

    @Override
    public Location getLoc() {
        // A TypeRef with no names has no position, so it reports Locations.NONE instead of failing
        // on get(0).
        return names.isEmpty() ? Locations.NONE : names.get(0).getLoc();
    }

    @Override
    public String toString() {
        String text = names.stream().map(Identifier::getValue).collect(Collectors.joining("."));
        if (!typeArguments.isEmpty()) {
            text += typeArguments.stream().map(TypeRef::toString).collect(Collectors.joining(", ", "<", ">"));
        }
        // Example: names Map, typeArguments String and List<Id>, and arrayNesting 1 give
        // Map<String, List<Id>>[]. A negative arrayNesting makes String.repeat throw
        // IllegalArgumentException.
        return text + "[]".repeat(arrayNesting);
    }
}
