package jp.obnotia.adgplayer.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value pairs for a QA log line.
 */
public class QaRequestParams {

    /**
     * LinkedHashMap keeps insertion order, so the line lists pairs in the order they were put.
     * Putting a key again replaces its value but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    /** Adds a pair and returns this. */
    public QaRequestParams put(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /** Adds all pairs of the map. */
    public void putAll(Map<String, String> map) {
        this.params.putAll(map);
    }

    /** The pairs as {@code {key=value, ...}}. */
    @Override
    public String toString() {
        return this.params.toString();
    }
}
