/*
 * Decides, by bytecode name alone, whether a catch clause may receive an exception type.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

/** Exception type helpers. */
public final class ExceptionTypeInfoUtil {
    /** The built-in exceptions a catch block never receives. */
    private static final Set<String> UNCATCHABLE = ImmutableSet.of(
            "com/salesforce/api/exception/limitexception",
            "com/salesforce/api/exception/assertexception");

    private ExceptionTypeInfoUtil() {
    }

    public static boolean canExceptionBeCaught(TypeInfo type) {
        // The set holds lower-cased names, so the name is lower-cased before lookup; any type not
        // in the set counts as catchable.
        return !UNCATCHABLE.contains(type.getBytecodeName().toLowerCase(Locale.ROOT));
    }
}
