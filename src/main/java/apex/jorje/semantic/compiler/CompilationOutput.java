/*
 * Holds the emitted class bytes and line list of one type, with the outputs of its inner types
 * keyed by bytecode name. A Builder collects these, build fixes the inner map, and getAllOutputs
 * flattens the tree depth first.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** One type's class file, with its inner types' outputs. */
public final class CompilationOutput {
    private final TypeInfo type;
    private final byte[] bytes;
    private final List<Integer> lines;
    private final Map<String, CompilationOutput> innerOutputs;

    private CompilationOutput(Builder builder) {
        type = builder.type;
        bytes = builder.bytes;
        lines = builder.lines;
        // The map is fixed here; ImmutableMap's builder throws IllegalArgumentException if two
        // inner outputs share a bytecode name.
        innerOutputs = builder.innerOutputs.build();
    }

    public static Builder builder(TypeInfo type) {
        return new Builder(type);
    }

    public TypeInfo getType() {
        return type;
    }

    public byte[] getBytes() {
        // The array is stored and returned as given, so changes to it show in this output.
        return bytes;
    }

    public List<Integer> getLines() {
        return lines;
    }

    public Map<String, CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    public List<CompilationOutput> getAllOutputs() {
        // A with inner B, where B has inner C, gives A, B, C: each output comes before its nested
        // outputs.
        Stream<CompilationOutput> nested = innerOutputs.values().stream().flatMap(inner -> inner.getAllOutputs().stream());
        return Stream.concat(Stream.of(this), nested).collect(ImmutableList.toImmutableList());
    }

    public static final class Builder {
        private final TypeInfo type;
        private final ImmutableMap.Builder<String, CompilationOutput> innerOutputs = ImmutableMap.builder();
        private byte[] bytes;
        /**
         * Stays empty if setLines is never called, and bytes stay null unless setBytes is called.
         */
        private List<Integer> lines = ImmutableList.of();

        private Builder(TypeInfo type) {
            this.type = type;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setLines(Collection<Integer> lines) {
            this.lines = ImmutableList.copyOf(lines);
            return this;
        }

        public Builder addInnerOutput(CompilationOutput inner) {
            innerOutputs.put(inner.getType().getBytecodeName(), inner);
            return this;
        }

        public CompilationOutput build() {
            return new CompilationOutput(this);
        }
    }
}
