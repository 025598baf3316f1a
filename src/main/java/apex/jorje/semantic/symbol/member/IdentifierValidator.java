/*
 * Decides whether a name may be used as an identifier for a given kind of declaration. check
 * returns the first rule the name breaks, and validate turns any failure into an error result with
 * a localized message. check tests in a fixed order: characters (skipped in file-based code
 * units), keywords, reserved names, reserved type names for class-like kinds, then length. Every
 * name set is compared case-insensitively. The validator holds no state, and one shared instance
 * is handed out by get().
 */
package apex.jorje.semantic.symbol.member;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MoreSets;

import java.util.Set;

public class IdentifierValidator {
    @VisibleForTesting
    static final int MAX_LENGTH = 255;
    /**
     * Because the set is case-insensitive, "ARRAY" and "Array" both match "array".
     */
    @VisibleForTesting
    static final Set<String> RESERVED = MoreSets.toImmutableCaseInsensitiveSet(
            ImmutableSet.<String>builder()
                    .add("array")
                    .add("activate")
                    .add("any")
                    .add("autonomous")
                    .add("begin")
                    .add("bigDecimal")
                    .add("bulk")
                    .add("byte")
                    .add("case")
                    .add("cast")
                    .add("char")
                    .add("collect")
                    .add("commit")
                    .add("const")
                    .add("default")
                    .add("desc")
                    .add("end")
                    .add("export")
                    .add("exception")
                    .add("exit")
                    .add("float")
                    .add("goto")
                    .add("group")
                    .add("having")
                    .add("hint")
                    .add("int")
                    .add("into")
                    .add("inner")
                    .add("import")
                    .add("join")
                    .add("loop")
                    .add("number")
                    .add("object")
                    .add("outer")
                    .add("of")
                    .add("package")
                    .add("parallel")
                    .add("pragma")
                    .add("retrieve")
                    .add("rollback")
                    .add("sort")
                    .add("short")
                    .add("super")
                    .add("switch")
                    .add("system")
                    .add("synchronized")
                    .add("transaction")
                    .add("this")
                    .add("then")
                    .add("when")
                    .build()
    );
    @VisibleForTesting
    static final Set<String> RESERVED_TYPE = MoreSets.toImmutableCaseInsensitiveSet(
            ImmutableSet.<String>builder()
                    .add("apexPages")
                    .add("page")
                    .build()
    );
    /**
     * Built-in types whose Apex name stays usable as an identifier; isReservedBasic skips these.
     */
    @VisibleForTesting
    static final Set<TypeInfo> VALID_SCALAR_AS_IDENTIFIERS = ImmutableSet.<TypeInfo>builder()
            .add(TypeInfos.ID)
            .build();
    /**
     * Applies only to top-level class-like declarations outside file-based code units;
     * getMaxLength uses MAX_LENGTH in every other case.
     */
    @VisibleForTesting
    static final int MAX_CLASS_LENGTH = 40;
    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    private IdentifierValidator() {
    }

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * trims the whitespace off of the target, or provides an empty string replacement.
     */
    private static String trim(String string) {
        // A null name becomes empty, and hasValidCharacters then rejects it.
        if (string == null) {
            return "";
        }

        int start = 0;
        int end = string.length();

        for (; start < end; start++) {
            char c = string.charAt(start);
            if (!Character.isWhitespace(c)) {
                break;
            }
        }

        // This loop stops at start, so an all-whitespace string gives start == end and an empty
        // result. Example: "  ab " gives start 2, end 4, "ab".
        for (; start < end; end--) {
            char c = string.charAt(end - 1);
            if (!Character.isWhitespace(c)) {
                break;
            }
        }

        return string.substring(start, end);
    }

    private static boolean isLetter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Trimming is done only for the character test; the keyword, reserved and length tests use the
     * name as given. The order decides which error is reported: a 300-character reserved name
     * reports RESERVED_NAME, not TOO_LONG.
     */
    Check check(TypeInfo definingType, String name, Type type, boolean isTopLevel, boolean ignoreCheck) {
        boolean hasValidCharacters = hasValidCharacters(name);
        // file based code units skip the character check
        if (!definingType.getCodeUnitDetails().isFileBased() && !hasValidCharacters) {
            return Check.INVALID_CHARACTER;
        }
        // Keywords are rejected for every kind, including methods, and ignoreCheck has no effect
        // on them.
        if (KEY_WORD.contains(name)) {
            return Check.KEYWORD;
        }
        // method names are not checked against reserved names
        if (type != Type.METHOD) {
            // Covers the fixed reserved words and the names of built-in types that are available
            // in this code unit's version.
            if (!ignoreCheck && (RESERVED.contains(name) || isReservedBasic(definingType, name))) {
                return Check.RESERVED_NAME;
            }
        }
        if (type == Type.CLASS || type == Type.INTERFACE || type == Type.EXCEPTION) {
            if (RESERVED_TYPE.contains(name)) {
                return Check.RESERVED_TYPE;
            }
        }
        // Example: a 41-character top-level class in a non-file-based unit is TOO_LONG, while the
        // same name on a nested class is checked against 255 and passes.
        Integer maxLength = getMaxLength(definingType, type, isTopLevel);
        if (name.length() > maxLength) {
            return Check.TOO_LONG;
        }
        return Check.VALID;
    }

    public Result<Void> validate(TypeInfo definingType, String name, Type type, boolean isTopLevel, boolean ignoreCheck) {
        Check check = check(definingType, name, type, isTopLevel, ignoreCheck);
        if (check != Check.VALID) {
            // The check's label is resolved with the name as its argument; VALID never reaches
            // this line, since its label is empty.
            return VoidResult.error(I18nSupport.getLabel(check.getLabel(), name));
        }
        return VoidResult.of();
    }

    private static final Set<String> KEY_WORD = MoreSets.toImmutableCaseInsensitiveSet(
            ImmutableSet.<String>builder()
                    .add("trigger")
                    .add("insert")
                    .add("update")
                    .add("upsert")
                    .add("delete")
                    .add("undelete")
                    .add("merge")
                    .add("new")
                    .add("for")
                    .add("select")
                    .build()
    );

    /**
     * A name is reserved when it is the Apex name of a built-in type other than those in
     * VALID_SCALAR_AS_IDENTIFIERS, and the code unit's version is at or above that type's minimum
     * version. In older code units the same name stays free.
     */
    private boolean isReservedBasic(TypeInfo definingType, String name) {
        TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(name);
        return type != null && !VALID_SCALAR_AS_IDENTIFIERS.contains(type) &&
                definingType.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(type.getBasicType()
                        .getMinVersion());
    }

    /**
     * Rules: the first character is an ASCII letter, the rest are ASCII letters, digits or '_',
     * and there is no "__" and no trailing '_'. Examples: "a_b1" passes; "a__b", "ab_", "1a" and
     * "_a" fail.
     */
    boolean hasValidCharacters(String untrimmedName) {
        String name = trim(untrimmedName);
        if (name.isEmpty()) {
            return false;
        }
        // Seeded with a non-underscore so the first character is never seen as following an
        // underscore.
        char lastChar = 'x';
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i == 0 && !isLetter(c)) {
                return false;
            }
            if (!isLetter(c) && !isDigit(c) && c != '_') {
                return false;
            }
            // no two underscores in a row
            if (lastChar == '_' && c == '_') {
                return false;
            }
            lastChar = c;
        }
        return lastChar != '_';
    }

    private Integer getMaxLength(
            TypeInfo definingType,
            Type type,
            boolean isTopLevel) {
        // Nine declaration kinds map to one of two limits.
        switch (type) {
            case EXCEPTION:
            case ENUM:
            case CLASS:
            case INTERFACE:
                // Top-level class-like names in file-based code units get the general 255 limit.
                return isTopLevel && !definingType.getCodeUnitDetails().isFileBased() ? MAX_CLASS_LENGTH : MAX_LENGTH;
            case METHOD:
            case VARIABLE:
            case CONSTRUCTOR:
            case TRIGGER:
            case URL_MAPPING:
                return MAX_LENGTH;
            // Reached only by a Type constant that has no case above.
            default:
                throw new UnexpectedCodePathException();
        }
    }

    public enum Type {
        METHOD, EXCEPTION, VARIABLE, CLASS, INTERFACE, CONSTRUCTOR, ENUM, TRIGGER, URL_MAPPING
    }

    /**
     * Each failing outcome carries the message label key used by validate.
     */
    public enum Check {
        INVALID_CHARACTER("invalid.character.identifier"),
        RESERVED_NAME("invalid.reserved.name.identifier"),
        RESERVED_TYPE("invalid.reserved.type.identifier"),
        TOO_LONG("identifier.too.long"),
        KEYWORD("invalid.keyword.identifier"),
        VALID("");

        private final String label;

        Check(String label) {
            this.label = label;
        }

        public String getLabel() {
            // VALID has an empty label, so with assertions enabled, calling this on VALID fails.
            assert !Strings.isNullOrEmpty(label);
            return label;
        }
    }
}
