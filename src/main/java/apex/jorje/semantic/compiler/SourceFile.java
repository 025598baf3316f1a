package apex.jorje.semantic.compiler;

import apex.jorje.services.Version;

/**
 * One Apex source to compile: its text, the name it is known by (a file name or URI), its
 * namespace and API version, and how it is to be treated.
 */
public final class SourceFile {
    private final String body;
    private final String knownName;
    private final Namespace namespace;
    private final Version version;
    private final boolean fileBased;
    private final boolean trusted;

    private SourceFile(Builder builder) {
        body = builder.body;
        knownName = builder.knownName;
        namespace = builder.namespace;
        version = builder.version;
        fileBased = builder.fileBased;
        trusted = builder.trusted;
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

    /**
     * Whether the source is a file-based (faux/generated) class rather than one a user wrote.
     */
    public boolean isFileBased() {
        return fileBased;
    }

    /**
     * Whether the source is trusted platform code.
     */
    public boolean isTrusted() {
        return trusted;
    }

    @Override
    public String toString() {
        return knownName;
    }

    /**
     * Defaults: empty body and name, the empty namespace, the newest version, not file-based,
     * not trusted.
     */
    public static final class Builder {
        private String body = "";
        private String knownName = "";
        private Namespace namespace = Namespaces.EMPTY;
        private Version version = Version.CURRENT;
        private boolean fileBased;
        private boolean trusted;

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

        public Builder setVersion(Version version) {
            this.version = version;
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

        public SourceFile build() {
            return new SourceFile(this);
        }
    }
}
