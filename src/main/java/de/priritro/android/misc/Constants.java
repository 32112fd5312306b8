package de.priritro.android.misc;

/**
 * Global constants.
 */
public interface Constants {

    /**
     * The OS version key.
     */
    String OS_VERSION = "os";

    /**
     * The pi key.
     */
    String PI = "pi";

    /**
     * The source key.
     */
    String SOURCE = "source";

    /**
     * Path to the product page for an EAN.
     */
    String EAN_PATH = "/product/psp?m=android#!product/__EAN__/EAN/DE/source=__SOURCE__";

    /**
     * Path to the product search page.
     */
    String PRODUCT_BROWSER_SEARCH_PATH = "/produkt-suche#!suche/";

    /**
     * Path to the beacon definitions.
     */
    String URL_BEACON_DEFINITIONS = "/lbs/beacon_definitions";
}
