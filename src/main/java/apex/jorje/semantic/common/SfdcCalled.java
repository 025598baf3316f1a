package apex.jorje.semantic.common;

import java.lang.annotation.Documented;

/** Marks a member the hosting platform calls. */
@Documented
public @interface SfdcCalled {
}
