/*
 * Plain holder for the init answer's settings, with public fields and no parsing of its own;
 * fields left unset keep Java defaults, so ints are 0, booleans false, and strings and payTypes
 * null.
 */
package app.login.model;

import org.json.JSONObject;

/**
 * What the init answer configures: share content ("share") and switches ("cfg").
 */
public class InitResult {
    public String shareUrl;
    public String shareTitle;
    public String shareImage;
    public String invitation;
    public String fansUrl;

    public int updateLevel;
    public int updateWay;
    public String updateUrl;
    public String updateMsg;

    public int showAppraise;
    public boolean floatPayStatus;
    public boolean showFloatView;
    public boolean logDebug;
    public boolean sandBoxMode;
    public boolean cutPay;
    public String reportType;

    public JSONObject payTypes;
    public boolean myCard;
    public boolean chinagOn;
    public boolean razer;
    public boolean chinagEwm;
    public boolean goGame;

    public String switchCipher;
}
