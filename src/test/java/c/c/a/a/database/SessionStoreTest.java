/*
 * Checks that saving a session again for the same user leaves the number of stored sessions
 * unchanged, and that loading gives back the name and the newer password.
 */
package c.c.a.a.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.model.Session;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    @Test
    public void savedSessionLoadsBackWithItsNameAndPassword() {
        Session session = new Session();
        session.userId = 42;
        session.userName = "player01";
        session.password = "secret12";
        SessionStore store = SessionStore.getInstance(RuntimeEnvironment.getApplication());

        store.saveSession(session);
        // The count after the first save is the baseline. The second save, with the same user id
        // and a new password, must not change it.
        int rows = store.loadSessions().length;
        session.password = "secret34";
        store.saveSession(session);

        assertEquals(rows, store.loadSessions().length);
        Session loaded = store.loadSessions()[0];
        assertEquals(42, loaded.userId);
        assertEquals("player01", loaded.userName);
        // The loaded password is the one from the second save, so that save replaced the stored
        // values.
        assertEquals("secret34", loaded.password);
    }
}
