/*
 * Callback delivering one untyped result, which the receiver must cast.
 */
package c.c.a.a.reward;

public interface ValueListener {
    void onResult(Object object);
}
