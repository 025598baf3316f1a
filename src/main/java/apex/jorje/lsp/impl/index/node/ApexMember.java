package apex.jorje.lsp.impl.index.node;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.jdt.internal.core.nd.field.FieldManyToOne;
import org.eclipse.jdt.internal.core.nd.field.FieldString;
import org.eclipse.jdt.internal.core.nd.field.StructDef;

/**
 * A field, property, method or constructor of an indexed type.
 */
public class ApexMember extends NdNode {
    public static final StructDef<ApexMember> type = StructDef.create(ApexMember.class, NdNode.type);
    public static final FieldManyToOne<ApexType> OWNER = FieldManyToOne.createOwner(type, ApexType.MEMBERS);
    /** FIELD, PROPERTY, METHOD or CONSTRUCTOR. */
    public static final FieldString KIND = type.addString();
    public static final FieldString NAME = type.addString();
    /** Apex name of the field's type or the method's return type. */
    public static final FieldString TYPE = type.addString();
    /** Apex names of the parameter types, separated by ";". */
    public static final FieldString PARAMETER_TYPES = type.addString();
    /** Parameter names, comma separated. */
    public static final FieldString PARAMETER_NAMES = type.addString();
    /** Modifier and annotation names, comma separated. */
    public static final FieldString MODIFIERS = type.addString();

    static {
        type.done();
    }

    public ApexMember(Nd nd, long address) {
        super(nd, address);
    }

    public ApexMember(Nd nd, ApexType owner) {
        super(nd);
        OWNER.put(nd, address, owner);
    }

    public String get(FieldString field) {
        return field.get(nd, address).getString();
    }

    public ApexMember set(FieldString field, String value) {
        field.put(nd, address, value);
        return this;
    }
}
