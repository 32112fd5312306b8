/*
 * App-supplied callback receiving a campaign action together with its condition.
 */
package com.mirinix.geocampaignframework;

public interface GeoCampaignsActionHandlerInterface {
    public void handleGeoCampaignEvent(GeoAction action, GeoCondition condition);
}
