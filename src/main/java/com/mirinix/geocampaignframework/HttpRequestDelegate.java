/*
 * Callback pair receiving the finishing HttpPostTask and, on success, its typed result.
 */
package com.mirinix.geocampaignframework;

public interface HttpRequestDelegate<V> {
    public void onRequestSuccess(HttpPostTask task, V data);
    public void onRequestFail(HttpPostTask task);
}
