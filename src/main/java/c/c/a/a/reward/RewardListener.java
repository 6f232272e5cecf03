/*
 * Callback for the failure or closing of an ad, identified by its ad id.
 */
package c.c.a.a.reward;

public interface RewardListener {
    void onAdFailed(String adId);
    void onAdClosed(String adId);
}
