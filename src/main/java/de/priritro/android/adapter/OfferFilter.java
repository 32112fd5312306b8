/*
 * Each constant edits an offer request by setting type and sort parameters. PRODUCTS and
 * QUERY_PRODUCTS set the same parameters, and so do BROCHURES and QUERY_BROCHURES. ALL_OFFERS and
 * QUERY_BEST_HITS set none, so a request under either stays as it was.
 */
package de.priritro.android.adapter;

import de.priritro.android.request.Request;

/**
 * Different offer filters that change the way arbitrary requests for {@link
 * de.priritro.android.entity.Offer}s are behave.
 */
public enum OfferFilter implements Filter {

    PRODUCTS {

        @Override
        public void appendToRequest(Request<?> request) {
            // type=product limits the results to products.
            request.setParameter(new Request.Parameter("type", "product"));
        }
    },

    /**
     * Default option. Doesn't modify the request at all.
     */
    ALL_OFFERS {

        @Override
        public void appendToRequest(Request<?> request) {
            // do nothing
        }
    },

    NEWEST_OFFERS {

        @Override
        public void appendToRequest(Request<?> request) {
            // Orders by the offers' visible_from field, with no type limit.
            request.setParameter(new Request.Parameter("sort", "visible_from"));
        }
    },

    BROCHURES {

        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("type", "brochure"));
        }
    },

    BROCHURES_NEW {

        @Override
        public void appendToRequest(Request<?> request) {
            // Combines the type of BROCHURES with the sort of NEWEST_OFFERS.
            request.setParameter(new Request.Parameter("type", "brochure"));
            request.setParameter(new Request.Parameter("sort", "visible_from"));
        }
    },

    QUERY_PRODUCTS_PRICE_DESC {

        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("type", "product"));
            // The sort value carries the field and the direction separated by a comma; desc puts
            // the highest price first.
            request.setParameter(new Request.Parameter("sort", "price,desc"));
        }
    },

    QUERY_PRODUCTS_PRICE_ASC {

        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("type", "product"));
            // Same as QUERY_PRODUCTS_PRICE_DESC, but asc puts the lowest price first.
            request.setParameter(new Request.Parameter("sort", "price,asc"));
        }
    },

    QUERY_PRODUCTS {

        @Override
        public void appendToRequest(Request<?> request) {
            request.setParameter(new Request.Parameter("type", "product"));
        }
    },

    /**
     * Leaves the request unchanged, the same as ALL_OFFERS.
     */
    QUERY_BEST_HITS {

        @Override
        public void appendToRequest(Request<?> request) {
            // do nothing
        }
    },

    QUERY_BROCHURES {

        @Override
        public void appendToRequest(Request<?> request) {
            // type=brochure limits the results to brochures.
            request.setParameter(new Request.Parameter("type", "brochure"));
        }
    };
}
