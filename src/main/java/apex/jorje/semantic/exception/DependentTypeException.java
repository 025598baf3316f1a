/*
 * Builds an error with no source location for a unit whose dependency failed to compile, naming
 * that dependency and quoting the error of its cause.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Locations;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

/** A unit refers to a unit with errors; has no location. */
public class DependentTypeException extends CompilationException {
    private DependentTypeException(String message) {
        super(Locations.NONE, message);
    }

    public static DependentTypeException createDependentTypeException(CompilationException cause, String apexName) {
        return new DependentTypeException(I18nSupport.getLabel("dependent.class.invalid", apexName, cause.getError()));
    }
}
