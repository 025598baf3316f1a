package apex.jorje.lsp.impl.index.converter;

import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexMember;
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

/**
 * Writes compiled types into one resource file of the index (under the caller's write lock) and keeps
 * the non-SObject ones in the {@link TypeInfoCache}: types of file:// sources as user-defined, the others
 * as built-in.
 */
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

    /** Adds the type (not its inner types); a unit that did not parse has none, which is skipped. */
    public void addType(TypeInfo type, boolean isSObject) {
        if (type == null) {
            return;
        }
        Nd nd = file.getNd();
        String key = TypeInfoCache.keyOf(type);
        ApexTypeId id = index.findExactTypeId(key);
        ParentTable parents = type.parents();
        ApexType node = new ApexType(nd, file, id != null ? id : new ApexTypeId(nd, key))
            .set(ApexType.BYTECODE_NAME, type.getBytecodeName())
            .set(ApexType.KIND, String.valueOf(type.getUnitType()))
            .set(ApexType.NAMESPACE, String.valueOf(type.getNamespace()))
            .set(ApexType.MODIFIERS, modifiers(type.getModifiers()))
            .set(ApexType.SUPER_TYPE, parents == null ? "" : name(parents.superType()))
            .set(ApexType.INTERFACES, parents == null ? "" : names(parents.interfaces()));
        node.setSObject(isSObject || type instanceof SObjectTypeInfo);
        for (FieldInfo field : type.fields().all()) {
            new ApexMember(nd, node)
                .set(ApexMember.KIND, field.getMemberType().name())
                .set(ApexMember.NAME, field.getName())
                .set(ApexMember.TYPE, name(field.getType()))
                .set(ApexMember.MODIFIERS, modifiers(field.getModifiers()));
        }
        for (MethodInfo method : type.methods().all()) {
            new ApexMember(nd, node)
                .set(ApexMember.KIND, method.isConstructor() ? "CONSTRUCTOR" : "METHOD")
                .set(ApexMember.NAME, method.getName())
                .set(ApexMember.TYPE, name(method.getReturnType()))
                .set(ApexMember.PARAMETER_TYPES, names(method.getParameterTypes()))
                .set(ApexMember.PARAMETER_NAMES, method.getParameters().stream()
                    .map(p -> p.getName().getValue()).collect(Collectors.joining(",")))
                .set(ApexMember.MODIFIERS, modifiers(method.getModifiers()));
        }
        // SObjects are not cached: the symbol provider builds them from the index as SObject types
        if (node.isSObject()) {
            return;
        } else if (file.getFilename().startsWith("file:")) {
            TypeInfoCache.addUserDefinedTypeInfo(type);
        } else {
            TypeInfoCache.addBuiltInTypeInfo(type);
        }
    }

    private static String name(TypeInfo type) {
        return type == null ? "" : type.getApexName();
    }

    private static String names(Collection<? extends TypeInfo> types) {
        return types.stream().map(TypeInfoConverter::name).collect(Collectors.joining(";"));
    }

    private static String modifiers(ModifierGroup modifiers) {
        return modifiers == null ? "" : modifiers.all().stream().map(TypeInfo::getApexName).collect(Collectors.joining(","));
    }
}
