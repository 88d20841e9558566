// Stand-in for AppsFlyer's deeplink.DeepLink (the AppsFlyer SDK is not served here): a found link's values, read by
// marsSdk; kept in a JSON object whose keys are the getters' names (deepLinkValue, matchType, ..., isDeferred).
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject values;

    public DeepLink(JSONObject values) {
        this.values = values;
    }

    private String get(String key) {
        return values.isNull(key) ? null : values.optString(key);
    }

    public Boolean isDeferred() {
        return values.optBoolean("isDeferred");
    }

    public String getDeepLinkValue() { return get("deepLinkValue"); }
    public String getMatchType() { return get("matchType"); }
    public String getClickHttpReferrer() { return get("clickHttpReferrer"); }
    public String getMediaSource() { return get("mediaSource"); }
    public String getCampaign() { return get("campaign"); }
    public String getCampaignId() { return get("campaignId"); }
    public String getAfSub1() { return get("afSub1"); }
    public String getAfSub2() { return get("afSub2"); }
    public String getAfSub3() { return get("afSub3"); }
    public String getAfSub4() { return get("afSub4"); }
    public String getAfSub5() { return get("afSub5"); }

    @Override
    public String toString() {
        return values.toString();
    }
}
