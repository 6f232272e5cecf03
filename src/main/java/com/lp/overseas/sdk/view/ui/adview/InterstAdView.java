/*
 * Declares an empty ad view class with no fields or behavior.
 */
package com.lp.overseas.sdk.view.ui.adview;

public class InterstAdView{
}
