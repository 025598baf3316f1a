/*
 * Holds one compile input: its text, a name, a namespace, an API version and two flags. Instances
 * are made only through Builder, which starts from defaults: an empty body and name,
 * Namespaces.EMPTY, both flags false and Version.CURRENT. The setters accept any value, null
 * included, without checks, and every getter returns what was set.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.services.Version;

/** One Apex source to compile. */
public final class SourceFile {
    private final String body;
    private final String knownName;
    private final Namespace namespace;
    private final boolean fileBased;
    private final boolean trusted;
    private final Version version;

    /**
     * Values are copied at construction, so changing the builder after build leaves earlier
     * instances unchanged, and one builder can produce several sources.
     */
    private SourceFile(Builder builder) {
        body = builder.body;
        knownName = builder.knownName;
        namespace = builder.namespace;
        fileBased = builder.fileBased;
        trusted = builder.trusted;
        version = builder.version;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public String getKnownName() {
        return knownName;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public Version getVersion() {
        return version;
    }

    // A file-based source is a faux/generated class rather than one a user wrote.
    public boolean isFileBased() {
        return fileBased;
    }

    public boolean isTrusted() {
        return trusted;
    }

    @Override
    public String toString() {
        // Gives the known name, which is "" when the builder never set one.
        return knownName;
    }

    public static final class Builder {
        /**
         * These defaults apply to any field whose setter is not called before build.
         */
        private String body = "";
        private String knownName = "";
        private Namespace namespace = Namespaces.EMPTY;
        private boolean fileBased;
        private boolean trusted;
        private Version version = Version.CURRENT;

        private Builder() {
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setKnownName(String knownName) {
            this.knownName = knownName;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setFileBased(boolean fileBased) {
            this.fileBased = fileBased;
            return this;
        }

        public Builder setTrusted(boolean trusted) {
            this.trusted = trusted;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public SourceFile build() {
            return new SourceFile(this);
        }
    }
}
