/*
 * Holds one process-wide identity string, which starts empty, behind a lazily created singleton.
 */
package app.identity;

public class IdentityHolder {

    private static volatile IdentityHolder instance;

    private volatile String identity = "";


    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static IdentityHolder getInstance() {
        if (instance == null) {
            synchronized (IdentityHolder.class) {
                if (instance == null) {
                    instance = new IdentityHolder();
                }
            }
        }
        return instance;
    }

    public String getIdentity() {
        return identity;
    }
}
