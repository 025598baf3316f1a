package apex.jorje.lsp.api.telemetry;

import apex.jorje.lsp.impl.telemetry.TelemetryData;

/** Sends telemetry to the client. */
public interface TelemetryHandler {
    /**
     * Implementations may drop the data when no client is connected.
     */
    void send(TelemetryData data);
}
