/*
 * Turns a compiled TypeInfo into an ApexType node owned by one resource file. Its header (bytecode
 * name, kind, namespace, modifiers, parents) is flattened into strings, and its fields and methods
 * into the MEMBERS text that VirtualStandardTypeInfo parses back. The node is filed under the
 * existing ApexTypeId when the lower-cased key is already indexed, otherwise under a new one, so
 * several declarations can share one id. After writing, non-SObject types also go into
 * TypeInfoCache. They are added as user-defined when the file name starts with "file:" and as
 * built-in otherwise.
 */
package apex.jorje.lsp.impl.index.converter;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.TypeInfoCache;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import java.util.Collection;
import java.util.stream.Collectors;

import org.eclipse.jdt.internal.core.nd.Nd;

/** Writes types into an index resource file (write lock held); caches non-SObjects. */
public class TypeInfoConverter {
    private final ApexIndex index;
    private final ApexResourceFile file;

    public TypeInfoConverter(ApexIndex index, ApexResourceFile file) {
        this.index = index;
        this.file = file;
    }

    public void addType(TypeInfo type) {
        addType(type, false);
    }

    /** Not its inner types; a null type (unit did not parse) is skipped. */
    public void addType(TypeInfo type, boolean isSObject) {
        if (type == null) {
            return;
        }
        Nd nd = file.getNd();
        String key = TypeInfoCache.keyOf(type);
        // Reusing the id adds this node as one more declaration of the name, and
        // ApexTypeId.getType then returns the last one.
        ApexTypeId id = index.findExactTypeId(key);
        // parents may be null; both parent columns are then written as "".
        ParentTable parents = type.parents();
        ApexType node = new ApexType(nd, file, id != null ? id : new ApexTypeId(nd, key))
            .set(ApexType.BYTECODE_NAME, type.getBytecodeName())
            .set(ApexType.KIND, String.valueOf(type.getUnitType()))
            .set(ApexType.NAMESPACE, String.valueOf(type.getNamespace()))
            .set(ApexType.MODIFIERS, modifiers(type.getModifiers()))
            .set(ApexType.SUPER_TYPE, parents == null ? "" : name(parents.superType()))
            .set(ApexType.INTERFACES, parents == null ? "" : names(parents.interfaces()));
        // A type is stored as an SObject when the caller says so or when it is an SObjectTypeInfo
        // instance.
        node.setSObject(isSObject || type instanceof SObjectTypeInfo);
        StringBuilder members = new StringBuilder();
        for (FieldInfo field : type.fields().all()) {
            // Field lines use the member type's enum name as kind and leave both parameter columns
            // empty, so every line still has six columns.
            members.append(member(field.getMemberType().name(), field.getName(), name(field.getType()), "", "",
                modifiers(field.getModifiers())));
        }
        for (MethodInfo method : type.methods().all()) {
            // Parameter types are joined with ";" and names with ",", which are the separators the
            // reader splits on. For example, a constructor Point(Integer x, Integer y) becomes
            // "CONSTRUCTOR|Point|<return>|Integer;Integer|x,y|<modifiers>".
            members.append(member(method.isConstructor() ? "CONSTRUCTOR" : "METHOD", method.getName(),
                name(method.getReturnType()), names(method.getParameterTypes()), method.getParameters().stream()
                    .map(p -> p.getName().getValue()).collect(Collectors.joining(",")),
                modifiers(method.getModifiers())));
        }
        node.set(ApexType.MEMBERS, members.toString());
        // SObjects are built from the index, not cached
        if (node.isSObject()) {
            return;
        } else if (file.getFilename().startsWith("file:")) {
            // A "file:" name marks a workspace source; other names, such as library or built-in
            // entries, go to the built-in cache.
            TypeInfoCache.addUserDefinedTypeInfo(type);
        } else {
            TypeInfoCache.addBuiltInTypeInfo(type);
        }
    }

    /** A line of {@link ApexType#MEMBERS}. */
    public static String member(String kind, String name, String type, String parameterTypes, String parameterNames,
                                String modifiers) {
        // Values are joined without escaping, so the reader relies on no value containing "|" or a
        // newline.
        return String.join("|", kind, name, type, parameterTypes, parameterNames, modifiers) + "\n";
    }

    private static String name(TypeInfo type) {
        // A missing type, such as an absent super type, is written as "".
        return type == null ? "" : type.getApexName();
    }

    private static String names(Collection<? extends TypeInfo> types) {
        return types.stream().map(TypeInfoConverter::name).collect(Collectors.joining(";"));
    }

    private static String modifiers(ModifierGroup modifiers) {
        // Each modifier or annotation is written by its Apex name; the reader looks each name up
        // lower-cased and drops names it does not know.
        return modifiers == null ? "" : modifiers.all().stream().map(TypeInfo::getApexName).collect(Collectors.joining(","));
    }
}
