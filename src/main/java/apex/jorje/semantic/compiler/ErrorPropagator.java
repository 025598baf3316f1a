package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.DependentTypeException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

/**
 * This class validates the reference types for the current set of types and propagates the errors for the code unit to
 * all the referencing code units
 * <p>
 * This means once the error is found in a type Test1,
 *
 * public class Test2 {public method1((Test1 t1){}} and
 * public class Test3 {public method1((Test1 t1){}}
 *
 * Test2, Test3 and Test1 will all be marked with error and the original error once reported is propagated to all
 * the referencing type.
 * <p>
 * A new dependency exception is added at the reference type
 */
public class ErrorPropagator {
    private static final ErrorPropagator INSTANCE = new ErrorPropagator();

    private ErrorPropagator() {
    }

    @SfdcCalled
    public static ErrorPropagator get() {
        return INSTANCE;
    }

    private static boolean isValid(CodeUnit unit) {
        return unit.getErrors().isEmpty();
    }

    @SfdcCalled
    public void propagateErrors(Collection<CodeUnit> units) {
        if (units.stream().allMatch(ErrorPropagator::isValid)) {
            // If all the compilation units are valid, there is nothing to propagate
            return;
        }
        // Extracting all the type to code units relationship in sources map
        ImmutableMap.Builder<TypeInfo, CodeUnit> builder = new ImmutableMap.Builder<>();
        // Grouping the references for the types
        Multimap<TypeInfo, TypeInfo> referringMap = ArrayListMultimap.create();
        // Inverts references: for each referenced type, the list of types that refer to it.
        for (CodeUnit unit : units) {
            TypeInfo type = unit.getType();
            for (TypeInfo referenceType : unit.getReferencesForErrorPropagation()) {
                referringMap.put(referenceType, type);
            }
            builder.put(type, unit);
        }
        Map<TypeInfo, CodeUnit> sourcesMap = builder.build();
        for (CodeUnit unit : units) {
            propagateErrors(referringMap, sourcesMap, unit);
        }
    }

    private void propagateErrors(
        Multimap<TypeInfo, TypeInfo> referringMap,
        Map<TypeInfo, CodeUnit> sourcesMap, CodeUnit unit) {
        // Recursion also stops here, so a chain ends at the first unit without errors.
        if (unit.getErrors().isEmpty()) {
            return; // A unit without errors has nothing to propagate
        }
        CompilationException firstError = unit.getErrors().getFirst();
        DependentTypeException dependentError = DependentTypeException.createDependentTypeException(
            firstError,
            unit.getType().getApexName());
        for (TypeInfo referringType : referringMap.get(unit.getType())) {
            // Assumes every referring type has a unit in this batch; a missing one throws
            // NullPointerException.
            CodeUnit referringUnit = sourcesMap.get(referringType);
            // Skipping units that already have errors also stops cycles such as A referring to B
            // and B to A from recursing forever.
            if (!referringUnit.getErrors().isEmpty()) {
                continue; // If the unit already has errors, it has been dealt with
            }
            // Each dependent unit receives one error built from the first error of the unit it
            // refers to.
            referringUnit.getErrors().markInvalid(dependentError);
            // Recursively deal with the code units that refer this referringUnit
            propagateErrors(referringMap, sourcesMap, referringUnit);
        }
    }

}
