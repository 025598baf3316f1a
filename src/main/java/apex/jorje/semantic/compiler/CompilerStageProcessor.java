package apex.jorje.semantic.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs every unit through one stage before any goes on to the next. */
public class CompilerStageProcessor {
    private final CompilerContext context;
    private final List<CodeUnit> units = new ArrayList<>();
    private final Map<CodeUnit, CompilerStage> reached = new HashMap<>();
    private CompilerStage currentStage = CompilerStage.PARSE;
    private boolean running;
    /** The index of the first unit attached while the outermost processToStage runs. */
    private int firstAttached;

    public CompilerStageProcessor(CompilerContext context) {
        this.context = context;
    }

    public void addUnits(Collection<CodeUnit> newUnits) {
        units.addAll(newUnits);
    }

    public void addUnit(CodeUnit unit) {
        units.add(unit);
    }

    /** A nested call (source attached mid-stage) brings only the new units up. */
    public void processToStage(CompilerStage stage) {
        // A nested call starts at the units attached since the outermost call began, because the
        // outer loop is already walking the earlier ones.
        int first = running ? firstAttached : 0;
        boolean outermost = !running;
        if (outermost) {
            running = true;
            firstAttached = units.size();
        }
        try {
            for (CompilerStage next : CompilerStage.values()) {
                if (next.compareTo(stage) > 0) {
                    return;
                }
                // currentStage only moves forward, so asking later for an earlier stage leaves it
                // where it was.
                if (next.compareTo(currentStage) > 0) {
                    currentStage = next;
                }
                // By index: units attached while this loop runs are appended and reached too.
                for (int i = first; i < units.size(); i++) {
                    CodeUnit unit = units.get(i);
                    CompilerStage done = reached.get(unit);
                    if (done == null || done.compareTo(next) < 0) {
                        // Marked before it runs, so a nested call does not run it again.
                        reached.put(unit, next);
                        next.getOperation().invoke(context, unit);
                    }
                }
            }
        } finally {
            // Only the outermost call clears running; a nested call leaves it set for the call
            // that is still looping.
            running = !outermost;
        }
    }

    public CompilerStage getCurrentStage() {
        return currentStage;
    }

    public boolean allUnitsEmitted() {
        // A unit with no entry in reached counts as not emitted; with no units this is true.
        return units.stream().allMatch(unit -> reached.get(unit) == CompilerStage.EMIT);
    }
}
