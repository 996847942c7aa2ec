/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits. build() answers the hit as a map of Measurement Protocol parameters: "&t" is
 * the hit type; events have "&ec", "&ea", "&el", "&ev"; timings "&utc", "&utv", "&utl", "&utt";
 * items "&ti", "&in", "&ic", "&iv", "&ip", "&iq", "&cu".
 */
public class HitBuilders {

    public static class HitBuilder {
        private final Map<String, String> mParams = new HashMap<String, String>();

        protected HitBuilder(String hitType) {
            mParams.put("&t", hitType);
        }

        protected void put(String key, String value) {
            if (value == null) {
                mParams.remove(key);
            } else {
                mParams.put(key, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            put("&ev", Long.toString(value));
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            put("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            put("&utl", label);
            return this;
        }

        /** The measured time in milliseconds. */
        public TimingBuilder setValue(long value) {
            put("&utt", Long.toString(value));
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            put("&ti", transactionId);
            return this;
        }

        public ItemBuilder setName(String name) {
            put("&in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            put("&ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            put("&iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            put("&ip", Double.toString(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            put("&iq", Long.toString(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            put("&cu", currencyCode);
            return this;
        }
    }
}
