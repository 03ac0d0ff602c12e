// Stand-in for the Samsung Health SDK (not served): reads the in-memory store's readings.
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthDataResolver {

    private final Handler handler;
    private final HealthDataStore store;

    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.handler = handler;
        this.store = store;
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        // Readings come from a static map keyed by data type, not from the store passed in, so
        // every resolver sees the same data. The cursor is filled at once, in list order, rather
        // than by an asynchronous query.
        List<Map<String, Object>> all = HealthDataStore.readings.get(request.dataType);
        MatrixCursor cursor = new MatrixCursor(request.properties);
        int count = 0;
        if (all != null) {
            for (Map<String, Object> reading : all) {
                if (request.filter != null && !request.filter.matches(reading)) continue;
                Object[] row = new Object[request.properties.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = reading.get(request.properties[i]);
                }
                cursor.addRow(row);
                count++;
            }
        }
        return new HealthResultHolder<>(new ReadResult(request.dataType, cursor, count), handler, store);
    }

    public static class Filter {
        private final List<Filter> all = new ArrayList<>();
        private String property;
        private long value;
        private int sign;

        public static Filter and(Filter... filters) {
            Filter f = new Filter();
            for (Filter each : filters) f.all.add(each);
            return f;
        }

        public static Filter greaterThanEquals(String property, long value) {
            return compare(property, value, 1);
        }

        public static Filter lessThanEquals(String property, long value) {
            return compare(property, value, -1);
        }

        private static Filter compare(String property, long value, int sign) {
            Filter f = new Filter();
            f.property = property;
            f.value = value;
            f.sign = sign;
            return f;
        }

        boolean matches(Map<String, Object> reading) {
            for (Filter each : all) {
                if (!each.matches(reading)) return false;
            }
            if (property == null) return true;
            Object v = reading.get(property);
            if (!(v instanceof Number)) return false;
            long diff = ((Number) v).longValue() - value;
            return sign > 0 ? diff >= 0 : diff <= 0;
        }
    }

    public static class ReadRequest {
        String dataType;
        String[] properties = new String[0];
        Filter filter;

        public static class Builder {
            private final ReadRequest request = new ReadRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public Builder setProperties(String[] properties) {
                request.properties = properties;
                return this;
            }

            public Builder setFilter(Filter filter) {
                request.filter = filter;
                return this;
            }

            public ReadRequest build() {
                return request;
            }
        }
    }

    public static class ReadResult {
        private final String dataType;
        private final Cursor cursor;
        private final int count;

        ReadResult(String dataType, Cursor cursor, int count) {
            this.dataType = dataType;
            this.cursor = cursor;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public Cursor getResultCursor() {
            return cursor;
        }

        public String getDataType() {
            return dataType;
        }
    }
}
