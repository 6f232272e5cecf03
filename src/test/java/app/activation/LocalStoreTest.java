/*
 * Writes a JSON string to the activation file through LocalStore and reads it back with the same
 * application context, expecting the identical text.
 */
package app.activation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void activeFileReadsBackWhatWasWritten() {
        Context context = RuntimeEnvironment.getApplication();

        LocalStore.writeActiveFile(context, "{\"active\":\"true\"}");

        assertEquals("{\"active\":\"true\"}", LocalStore.readActiveFile(context));
    }
}
