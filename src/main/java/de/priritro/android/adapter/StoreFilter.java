/*
 * Each constant adds its own query parameters to a store request: has_offers=true for the offer
 * filters, an hours window for the now-open filters and a two-key sort. The plain filters sort by
 * distance or popularity, and the QUERY_ filters put relevance first except QUERY_NEAR_BY. Every
 * _NO_LOCATION variant keeps its filter parameters but sets no sort, and four of them add nothing
 * at all.
 */
package de.priritro.android.adapter;

import de.priritro.android.request.Request;

import java.util.Calendar;

public enum StoreFilter implements Filter {
    WITH_OFFERS {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("has_offers", new String[]{"true"}));
            // Two sort keys in order: distance first, popularity second.
            request.setParameter(new Request.Parameter("sort", "distance", "popularity"));
        }
    },
    WITH_OFFERS_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("has_offers", new String[]{"true"}));
        }
    },
    POPULAR {
        @Override
        public void appendToRequest(Request<?> request) {
            // Popularity first and distance second, the reverse of NEAR_BY.
            request.setParameter(new Request.Parameter("sort", "popularity", "distance"));
        }
    },
    /**
     * Without a location nothing is added, not even a sort.
     */
    POPULAR_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
        }
    },
    NEAR_BY {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("sort", "distance", "popularity"));
        }
    },
    NEAR_BY_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
        }
    },
    NOW_OPEN {
        @Override
        public void appendToRequest(Request<?> request) {
            // The hours value is computed when the filter is applied, so applying it again later
            // gives a later window.
            request.setParameter(new Request.Parameter("hours", new String[]{getHoursPeriod()}));
            request.setParameter(new Request.Parameter("sort", "distance", "popularity"));
        }
    },
    NOW_OPEN_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("hours", new String[]{getHoursPeriod()}));
        }
    },
    QUERY_WITH_OFFERS {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("has_offers", new String[]{"true"}));
            request.setParameter(new Request.Parameter("sort", "relevance", "distance"));
        }
    },
    QUERY_WITH_OFFERS_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("has_offers", new String[]{"true"}));
        }
    },
    QUERY_BEST_HITS {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("sort", "relevance", "distance"));
        }
    },
    QUERY_BEST_HITS_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
        }
    },
    QUERY_NEAR_BY {
        @Override
        public void appendToRequest(Request<?> request) {
            // The only query filter that sorts by distance before relevance.
            request.setParameter(new Request.Parameter("sort", "distance", "relevance"));
        }
    },
    QUERY_NEAR_BY_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
        }
    },
    QUERY_NOW_OPEN {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("hours", new String[]{getHoursPeriod()}));
            request.setParameter(new Request.Parameter("sort", "relevance", "distance"));
        }
    },
    QUERY_NOW_OPEN_NO_LOCATION {
        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("hours", new String[]{getHoursPeriod()}));
        }
    };

    /**
     * Builds "day,HH:mm,HH:mm" for now and fifteen minutes later, read from a Calendar in the
     * device's default time zone.
     */
    private static String getHoursPeriod() {
        StringBuilder builder = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7; adding 6 modulo 7 maps this to Sunday 0
        // through Saturday 6, e.g. Tuesday 3 gives 9 % 7 = 2.
        builder.append((cal.get(Calendar.DAY_OF_WEEK) + 6) % 7).append(",");
        builder.append(String.format("%02d:%02d,", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        // Adding minutes rolls the hours over, e.g. Tuesday 23:50 gives "2,23:50,00:05": the end
        // time wraps past midnight while the day index stays that of the start.
        cal.add(Calendar.MINUTE, 15);
        builder.append(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        return builder.toString();
    }
}
