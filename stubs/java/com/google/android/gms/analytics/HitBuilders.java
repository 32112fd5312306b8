/*
 * Stand-in for Google Analytics for Android (not served): builds the parameters of an event hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static final class EventBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mParams.put("&ev", String.valueOf(value));
            return this;
        }

        public EventBuilder setNonInteraction(boolean nonInteraction) {
            mParams.put("&ni", nonInteraction ? "1" : "0");
            return this;
        }

        /**
         * Lacks the "&t" hit type, which the Analytics SDK's EventBuilder sets to "event".
         */
        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
