/*
 * Collects one event's name, string properties and numeric measures, keeping insertion order.
 */
package apex.jorje.lsp.impl.telemetry;

import com.google.common.base.Throwables;

import java.util.LinkedHashMap;
import java.util.Map;

/** The params of one {@code telemetry/event}. */
public class TelemetryData {
    private final String name;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, Number> measures = new LinkedHashMap<>();

    public TelemetryData(String name) {
        this.name = name;
    }

    public void add(String measure, long value) {
        // A repeated measure name overwrites the earlier value.
        measures.put(measure, value);
    }

    public void add(Exception e) {
        // Stores the full stack trace under a fixed key, so a second exception replaces the first.
        properties.put("Exception", Throwables.getStackTraceAsString(e));
    }

    public void addExecutionTime(long millis) {
        add("ExecutionTime", millis);
    }
}
