/*
 * Rebuilds a compiler TypeInfo from an ApexType node written by TypeInfoConverter. Header strings
 * are read when build runs. Member lines are split then into six-column records, but become field
 * and method tables only on first use, through memoized initializers. Parent types are resolved
 * through the SymbolResolver on first access, via a lazy parent table that reaches the built type
 * through a one-element array. Type names are parsed into TypeRefs by a small recursive parser
 * that handles dotted names, generic arguments and array suffixes.
 */
package apex.jorje.lsp.impl.index.symbol;

import apex.common.base.Initializers;
import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexType;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Builds a type from its index entry (read lock held); parents and members resolve lazily. */
public final class VirtualStandardTypeInfo {
    /**
     * Keys are bytecode names of modifier and annotation types; on a duplicate key
     * buildKeepingLast keeps the annotation entry. modifiers() looks names up lower-cased, so only
     * lower-case keys can match.
     */
    private static final Map<String, ModifierOrAnnotationTypeInfo> MODIFIERS = ImmutableMap
        .<String, ModifierOrAnnotationTypeInfo>builder()
        .putAll(TypeInfoTables.bytecodeNameMap(ModifierTypeInfos.class, ModifierOrAnnotationTypeInfo.class))
        .putAll(TypeInfoTables.bytecodeNameMap(AnnotationTypeInfos.class, ModifierOrAnnotationTypeInfo.class))
        .buildKeepingLast();
    /**
     * omitEmptyStrings makes "" split into an empty list, which is how a type with no interfaces
     * or a method with no parameters is read.
     */
    private static final Splitter TYPE_LIST = Splitter.on(';').omitEmptyStrings();
    private static final Splitter LIST = Splitter.on(',').omitEmptyStrings();
    private static final Splitter LINES = Splitter.on('\n').omitEmptyStrings();

    private VirtualStandardTypeInfo() {
    }

    public static class Builder {
        private final SymbolResolver symbols;
        private ApexType type;

        public Builder(SymbolResolver symbols, Provider<ApexIndex> apexIndexProvider) {
            this.symbols = symbols;
        }

        public Builder setApexTypeId(ApexTypeId typeId) {
            // build needs a non-null type, so the id must have at least one indexed declaration.
            this.type = typeId.getType();
            return this;
        }

        public TypeInfo buildResolved() {
            return build(StandardTypeInfoImpl.builder(), false);
        }

        protected <T extends TypeInfo> T build(AbstractTypeInfo.Builder<?, T> builder, boolean sObject) {
            String bytecodeName = type.get(ApexType.BYTECODE_NAME);
            String superType = type.get(ApexType.SUPER_TYPE);
            List<String> interfaces = TYPE_LIST.splitToList(type.get(ApexType.INTERFACES));
            // The limit of -1 keeps trailing empty columns: "METHOD|run|void|||" splits into six
            // entries, the last being "", so m[5] always exists.
            List<String[]> members = LINES.splitToStream(type.get(ApexType.MEMBERS))
                .map(line -> line.split("\\|", -1))
                .toList();
            // The Apex name comes from the bytecode name, for example "ns/Outer$Inner" becomes
            // "ns.Outer.Inner". Fields and methods are passed as memoized initializers whose
            // argument becomes the defining type of each member.
            builder.setApexName(bytecodeName.replace('/', '.').replace('$', '.'))
                .setBytecodeName(bytecodeName)
                .setNamespace(Namespaces.parse(type.get(ApexType.NAMESPACE)))
                .setModifiers(modifiers(type.get(ApexType.MODIFIERS)))
                .setUnitType(UnitType.valueOf(type.get(ApexType.KIND)))
                .setFields(Initializers.memoize(t -> fields(t, members, sObject)))
                .setMethods(Initializers.memoize(t -> methods(t, members)));
            // SObject types return here, without a basic type or a parent table.
            if (sObject) {
                return builder.buildResolved();
            }
            // The lazy parents refer to the type, which exists only once built
            TypeInfo[] self = new TypeInfo[1];
            // The suppliers read self[0], which is filled only after buildResolved returns, so
            // parents must not be requested during the build. An empty super type gives null, not
            // VOID.
            builder.setBasicType(BasicType.APEX_OBJECT).setParents(new LazyParentTable(
                Suppliers.memoize(() -> superType.isEmpty() ? null : resolve(self[0], superType)),
                Suppliers.memoize(() -> resolveAll(self[0], interfaces))));
            T result = builder.buildResolved();
            // This fills the cell that the parent suppliers read.
            self[0] = result;
            return result;
        }

        private FieldTable fields(TypeInfo self, List<String[]> members, boolean sObject) {
            FieldTable table = new StandardFieldTable();
            for (String[] m : members) {
                // Only FIELD and PROPERTY lines become fields; methods() takes METHOD and
                // CONSTRUCTOR lines, and any other kind is ignored by both.
                if (m[0].equals("FIELD") || m[0].equals("PROPERTY")) {
                    table.add((sObject ? SObjectFieldInfo.builder() : StandardFieldInfo.builder())
                        .setName(m[1]).setType(resolve(self, m[2])).setModifiers(modifiers(m[5]))
                        .setDefiningType(self).build());
                }
            }
            return table.resolve();
        }

        private MethodTable methods(TypeInfo self, List<String[]> members) {
            MethodTable table = new StandardMethodTable();
            for (String[] m : members) {
                if (m[0].equals("METHOD") || m[0].equals("CONSTRUCTOR")) {
                    // Types and names pair up by position, so both columns must list the same
                    // number of entries. For example, "Integer;String" with "a,b" gives a as
                    // Integer and b as String.
                    List<String> types = TYPE_LIST.splitToList(m[3]);
                    List<String> names = LIST.splitToList(m[4]);
                    List<Parameter> parameters = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        parameters.add(Parameter.builder().setName(names.get(i))
                            .setType(resolve(self, types.get(i))).setDefiningType(self).build());
                    }
                    // A constructor is added like any method named m[1], and its return-type
                    // column is resolved too.
                    table.add(StandardMethodInfo.builder().setName(m[1]).setDefiningType(self)
                        .setReturnType(resolve(self, m[2])).setParameters(parameters)
                        .setModifiers(modifiers(m[5])).build());
                }
            }
            return table;
        }

        private List<TypeInfo> resolveAll(TypeInfo self, List<String> names) {
            return names.stream().map(name -> resolve(self, name)).collect(ImmutableList.toImmutableList());
        }

        private TypeInfo resolve(TypeInfo self, String apexName) {
            // An empty name or "void" in any case maps to VOID. Other names lose their spaces
            // first, so "Map<String, Integer>" is parsed as "Map<String,Integer>".
            return apexName.isEmpty() || apexName.equalsIgnoreCase("void") ? TypeInfos.VOID
                : symbols.lookupTypeInfo(self, parseTypeRef(apexName.replace(" ", ""), new int[1]));
        }
    }

    private static ModifierGroup modifiers(String names) {
        // A name missing from MODIFIERS is dropped rather than failing the build.
        return ModifierGroup.builder().addModifiers(LIST.splitToStream(names)
            .map(name -> MODIFIERS.get(name.toLowerCase()))
            .filter(m -> m != null)
            .toArray(ModifierOrAnnotationTypeInfo[]::new)).build();
    }

    /** From position pos[0], which it advances. */
    private static TypeRef parseTypeRef(String text, int[] pos) {
        int start = pos[0];
        // Consumes the name up to the first '<', '>', ',' or '[', or to the end of the text.
        while (pos[0] < text.length() && "<>,[".indexOf(text.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        // Splits on dots, for example "System.List" gives the identifiers System and List.
        List<Identifier> names = Splitter.on('.').splitToStream(text.substring(start, pos[0]))
            .map(name -> Identifier.create(Locations.NONE, name)).collect(ImmutableList.toImmutableList());
        List<TypeRef> arguments = new ArrayList<>();
        // Arguments are parsed recursively while a ',' follows each one, so every '<' must have a
        // matching '>'. Trace of "Map<String,List<Integer>>": String stops at ','; List parses
        // Integer and skips the inner '>'; the outer loop then sees '>' and ends.
        if (pos[0] < text.length() && text.charAt(pos[0]) == '<') {
            do {
                pos[0]++;
                arguments.add(parseTypeRef(text, pos));
            } while (text.charAt(pos[0]) == ',');
            // Skips the closing '>' of this argument list.
            pos[0]++;
        }
        int arrayNesting = 0;
        // Each "[]" pair adds one level, so "String[][]" gives 2.
        for (; text.startsWith("[]", pos[0]); pos[0] += 2) {
            arrayNesting++;
        }
        return TypeRef._TypeRef(names, ImmutableList.copyOf(arguments), arrayNesting);
    }

    private record LazyParentTable(Supplier<TypeInfo> superTypeSupplier, Supplier<List<TypeInfo>> interfacesSupplier)
        implements ParentTable {
        @Override
        public boolean isResolved() {
            // Reports resolved so the table is used as it stands; the parents themselves are
            // computed only when superType or interfaces is first called.
            return true;
        }

        @Override
        public boolean areSuperTypesResolved() {
            // Else resolving a parent's name would ask for the parent
            return false;
        }

        @Override
        public TypeInfo superType() {
            return superTypeSupplier.get();
        }

        @Override
        public List<TypeInfo> interfaces() {
            return interfacesSupplier.get();
        }

        @Override
        public void setSuperType(TypeInfo type) {
            // The parents come only from the suppliers, so attempts to replace them are refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public void setInterfaces(List<TypeInfo> types) {
            throw new UnsupportedOperationException();
        }
    }
}
