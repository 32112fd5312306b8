package de.priritro.android.webview;

/**
 * Interface class for major callbacks of JS WebView CIM
 */
public interface WebAppInterface {

    /**
     * Starts a manual search.
     */
    void startManualSearch();

    /**
     * Method enabled to set metadata of a page
     *
     * @param pageJson the json data for the page
     */
    void setMetaData(String pageJson);

    /**
     * If set to <code>true</code>, individual back navigation (before back to previous main
     * navigation) is handled within the webview itself.
     *
     * @param webviewWillHandleItByItself initialize to <code>false</code> and reset for every webpage
     *                                    that is enabled individual back navigation
     */
    void setShouldHandleWebviewNavigation(boolean webviewWillHandleItByItself);
}
