/*
 * Gives Client the service path for an entity class; IndustryLink and KeywordLink each pass a new
 * instance to their Client.
 */
package de.priritro.android.entity;

import de.priritro.android.api.ServiceEndpointMapper;

public final class ModelPathMapper implements ServiceEndpointMapper {

    @Override
    public String getPathForModel(Class<?> modelClass) {
        // Result wrappers share the path of their entity, and brochures and products both sit
        // under offers.
        final String path;
        // Classes are compared by identity, so a subclass of a listed class does not match.
        if (Brochure.class == modelClass) {
            path = "offers/brochures";
        } else if (City.class == modelClass) {
            path = "cities";
        } else if (CityResult.class == modelClass) {
            path = "cities";
        } else if (Company.class == modelClass) {
            path = "companies";
        } else if (CompanyResult.class == modelClass) {
            path = "companies";
        } else if (Industry.class == modelClass) {
            path = "industries";
        } else if (Keyword.class == modelClass) {
            path = "keywords";
        } else if (KeywordResult.class == modelClass) {
            path = "keywords";
        } else if (OfferResult.class == modelClass) {
            path = "offers";
        } else if (Product.class == modelClass) {
            path = "offers/products";
        } else if (Store.class == modelClass) {
            path = "stores";
        } else if (StoreResult.class == modelClass) {
            path = "stores";
        } else if (User.class == modelClass) {
            path = "users";
        } else {
            // Any class not listed throws, and the message names the class.
            throw new UnsupportedOperationException(String.format("Support for %s not implemented", modelClass.getCanonicalName()));
        }
        return path;
    }
}
