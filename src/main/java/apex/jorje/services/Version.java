/*
 * Lists API versions in ascending order. Each constant carries the number from its own name, and
 * the class converts between that number, the constant and the external version string.
 */
package apex.jorje.services;

import java.util.Arrays;

/** Apex API versions by internal number; external is (internal - 128) / 2 (V226 is 49.0). */
public enum Version {
    V140, V142, V144, V146, V148, V150, V152, V154, V156, V158, V160, V162, V164, V166, V168, V170, V172, V174,
    V176, V178, V180, V182, V184, V186, V188, V190, V192, V194, V196, V198, V200, V202, V204, V206, V208, V210,
    V212, V214, V216, V218, V220, V222, V224, V226, V228, V230, V232, V234, V236, V238, V240, V242, V244, V246,
    V248, V250, V252, V254, V256, V258, V260;

    public static final Version CURRENT = V260;
    public static final Version COMPILER_RELEASE = CURRENT;

    /**
     * Parsed from the name after the V; for example, V156 gives 156.
     */
    private final int internal = Integer.parseInt(name().substring(1));

    // Null when no version has this internal number.
    public static Version fromInternal(int internal) {
        // Scans every constant; an odd number such as 155 matches none and gives null.
        return Arrays.stream(values()).filter(version -> version.internal == internal).findFirst().orElse(null);
    }

    public String getExternal() {
        // For example, V260 gives (260 - 128) / 2 = 66, printed as 66.0.
        return (internal - 128) / 2 + ".0";
    }

    public boolean isLessThan(Version other) {
        // Compares declaration order, which matches numeric order because the constants are listed
        // ascending.
        return compareTo(other) < 0;
    }

    public boolean isLessThanOrEqual(Version other) {
        return compareTo(other) <= 0;
    }

    public boolean isGreaterThan(Version other) {
        return compareTo(other) > 0;
    }

    public boolean isGreaterThanOrEqual(Version other) {
        return compareTo(other) >= 0;
    }
}
