/*
 * Tests SecureStorage under Robolectric through its static create and delete and its instance put,
 * get, remove, readAll and upgrade. Stores are reopened by name with a password and the value 320.
 * Each case checks either the stored values or the code of the SecureStorageSDKException that is
 * thrown.
 */
package com.cyvevex.digipass.sdk.utils.securestorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static int code(org.junit.function.ThrowingRunnable call) {
        return assertThrows(SecureStorageSDKException.class, call).getErrorCode();
    }

    @Test
    public void keepsEntriesAcrossSaveAndReopen() throws Exception {
        // create opens the store named keys, or makes it when it does not exist. Reopening with a
        // different password fails with -4301, as shown below.
        SecureStorage storage = SecureStorage.create("keys", "right", 320, context);
        storage.putString("pin", "1234");
        storage.putBytes("seed", new byte[] {1, 2, 3});
        storage.putString("gone", "x");
        storage.remove("gone");
        assertEquals("1234", storage.get("pin"));
        // upgrade is called with the unchanged password and 320 before the store is reopened.
        storage.upgrade("right", 320, context);

        SecureStorage reopened = SecureStorage.create("keys", "right", 320, context);
        Map<String, Object> all = reopened.readAll();
        // The map holds two entries: the removed key gone is absent, and the bytes come back as a
        // byte[].
        assertEquals(2, all.size());
        assertEquals("1234", all.get("pin"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) all.get("seed"));

        assertEquals(-4301, code(() -> SecureStorage.create("keys", "wrong", 320, context)));

        // After delete, creating the same name gives an empty store.
        SecureStorage.delete("keys", context);
        assertEquals(0, SecureStorage.create("keys", "right", 320, context).readAll().size());
    }

    @Test
    public void reportsErrorCodes() throws Exception {
        SecureStorage storage = SecureStorage.create("codes", "pw", 320, context);
        storage.putBytes("seed", new byte[] {1});
        // A missing key gives -4311 for both get and remove.
        assertEquals(-4311, code(() -> storage.get("absent")));
        assertEquals(-4311, code(() -> storage.remove("absent")));
        // get on an entry written with putBytes fails with -4315.
        assertEquals(-4315, code(() -> storage.get("seed")));
        // An empty key is refused with -4303.
        assertEquals(-4303, code(() -> storage.putString("", "v")));
        // A name containing a slash, or a null name, gives -4302; a null context gives -4306.
        assertEquals(-4302, code(() -> SecureStorage.create("a/b", "pw", 320, context)));
        assertEquals(-4302, code(() -> SecureStorage.create(null, "pw", 320, context)));
        assertEquals(-4306, code(() -> SecureStorage.create("codes", "pw", 320, null)));
        // Deleting a store that was never created gives -4304.
        assertEquals(-4304, code(() -> SecureStorage.delete("never", context)));
    }
}
