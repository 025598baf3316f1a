package apex.jorje.semantic.common;

import java.lang.annotation.Documented;

/**
 * Marks a member that the hosting platform calls, so it stays although nothing here uses it.
 */
@Documented
public @interface SfdcCalled {
}
