/*
 * Nd node for one indexed type declaration, owned by its resource file and linked to the
 * ApexTypeId of its name. Apart from the SObject flag, every attribute is a string read and
 * written through the generic get and set. TypeInfoConverter fills these strings and
 * VirtualStandardTypeInfo parses them back.
 */
package apex.jorje.lsp.impl.index.node;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.field.FieldByte;
import org.eclipse.jdt.internal.core.nd.field.FieldManyToOne;
import org.eclipse.jdt.internal.core.nd.field.FieldString;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/** One indexed type. */
public class ApexType extends NdNode {
    public static final StructDef<ApexType> type = StructDef.create(ApexType.class, NdNode.type);
    /**
     * An owner link: the type is deleted along with its resource file.
     */
    public static final FieldManyToOne<ApexResourceFile> FILE = FieldManyToOne.createOwner(type, ApexResourceFile.TYPES);
    /**
     * A plain link into ApexTypeId.TYPES, whose last entry getType treats as the latest
     * declaration.
     */
    public static final FieldManyToOne<ApexTypeId> TYPE_ID = FieldManyToOne.create(type, ApexTypeId.TYPES);
    public static final FieldString BYTECODE_NAME = type.addString();
    /** The UnitType name (CLASS, INTERFACE, ENUM, ...). */
    public static final FieldString KIND = type.addString();
    /**
     * Written as 0 or 1 by setSObject; any nonzero value reads as true.
     */
    public static final FieldByte SOBJECT = type.addByte();
    public static final FieldString NAMESPACE = type.addString();
    /** Modifier and annotation names, comma separated. */
    public static final FieldString MODIFIERS = type.addString();
    /** Apex name of the super type, "" when none. */
    public static final FieldString SUPER_TYPE = type.addString();
    /** Apex names of the interfaces, separated by ";". */
    public static final FieldString INTERFACES = type.addString();
    /** Lines of {@code kind|name|type|param types (;)|param names (,)|modifiers}. */
    public static final FieldString MEMBERS = type.addString();

    static {
        type.done();
    }

    public ApexType(Nd nd, long address) {
        super(nd, address);
    }

    /**
     * Both links are set right after allocation, so a new node is listed under its file and its id
     * at once.
     */
    public ApexType(Nd nd, ApexResourceFile file, ApexTypeId typeId) {
        super(nd);
        FILE.put(nd, address, file);
        TYPE_ID.put(nd, address, typeId);
    }

    public ApexTypeId getTypeId() {
        return TYPE_ID.get(nd, address);
    }

    public boolean isSObject() {
        return SOBJECT.get(nd, address) != 0;
    }

    public String get(FieldString field) {
        return field.get(nd, address).getString();
    }

    /**
     * Returns this so TypeInfoConverter can chain one write per field.
     */
    public ApexType set(FieldString field, String value) {
        field.put(nd, address, value);
        return this;
    }

    public void setSObject(boolean sObject) {
        SOBJECT.put(nd, address, (byte) (sObject ? 1 : 0));
    }
}
