/*
 * Checks that the key survives between separate EncryptionDecryptionPrefManager instances, so it
 * lives in storage rather than in the object, and that getKey returns an empty string, not null,
 * before any save.
 */
package ws.e2m.main.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptionDecryptionPrefManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedKeyIsReadBackAndNoKeyReadsEmpty() {
        assertEquals("", new EncryptionDecryptionPrefManager(context).getKey());

        new EncryptionDecryptionPrefManager(context).saveEncryptionDecryptionKey("k3y");

        assertEquals("k3y", new EncryptionDecryptionPrefManager(context).getKey());
    }
}
