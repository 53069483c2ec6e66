/*
 * Checks the Version value type and the Firebase platform-info pieces that build library version
 * entries. A Version has three parts, each from 0 to 255, packed into one int that orders and
 * hashes it. LibraryVersionValue holds a name and a version and is equal to any LibraryVersion
 * with the same two strings. LibraryVersionFactory turns a VersionProvider into such an entry when
 * a component container asks for one.
 */
package com.zennemex.theslapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.LibraryVersionFactory;
import com.google.firebase.platforminfo.LibraryVersionValue;
import com.google.firebase.platforminfo.VersionProvider;

import java.util.Collections;

import org.junit.Test;

import version.Version;

/** Job 16: version.Version and the platform-info library version. */
public class LibraryTest extends AppTestBase {

    @Test
    public void readmeExample() {
        Context context = app;
        // README example: from here
        Version version = new Version(1, 2, 71);
        // CURRENT equals 1.2.71, so this prints "1.2.71 before 1.3.0: true, is CURRENT: true".
        System.out.println(version + " before 1.3.0: " + (version.compareTo(new Version(1, 3, 0)) < 0) + ", is CURRENT: " + version.equals(Version.CURRENT));
        // Uses a direct executor and no registrars, and registers the Context as a component so
        // the factory can hand it to the provider.
        ComponentRuntime container = new ComponentRuntime(Runnable::run, Collections.emptyList(), Component.of(context, Context.class));
        VersionProvider<Context> targetSdk = ctx -> String.valueOf(ctx.getApplicationInfo().targetSdkVersion);
        // create takes the Context from the container and runs the provider on it, which makes the
        // target SDK the version.
        Object sdk = new LibraryVersionFactory("android-target-sdk", targetSdk).create(container);
        System.out.println(sdk);
        // README example: to here
        assertEquals("LibraryVersion{libraryName=android-target-sdk, version=" + app.getApplicationInfo().targetSdkVersion + "}", sdk.toString());
        // A provider that returns null makes create throw NullPointerException.
        assertThrows(NullPointerException.class, () -> new LibraryVersionFactory("none", ctx -> null).create(container));
    }

    @Test
    public void versionChecksItsRangeAndOrdersByThePackedValue() {
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, -1, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, 0, 256));
        // Packed as major times 65536 plus minor times 256 plus patch: 65536 + 512 + 71 = 66119.
        assertEquals(66119, Version.CURRENT.packed);
        // 1.3.0 packs to 66304 and 1.2.255 to 66047, so a larger minor beats any patch.
        assertTrue(new Version(1, 3, 0).compareTo(new Version(1, 2, 255)) > 0);
        // 0.255.255 packs to 65535, one below 1.0.0 at 65536.
        assertTrue(new Version(0, 255, 255).compareTo(new Version(1, 0, 0)) < 0);
        assertEquals(0, new Version(1, 2, 71).compareTo(Version.CURRENT));
        // Comparing with null throws IllegalArgumentException, not NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> Version.CURRENT.compareTo(null));
        assertEquals(Version.CURRENT.hashCode(), new Version(1, 2, 71).hashCode());
        assertNotEquals(Version.CURRENT, "1.2.71");
        assertEquals("255.0.7", new Version(255, 0, 7).toString());
    }

    @Test
    public void libraryVersionValueRejectsNullsAndEqualsAnyLibraryVersionAlike() {
        // libraryName is checked before version, so with both null the message names libraryName.
        assertEquals("Null libraryName", assertThrows(NullPointerException.class, () -> new LibraryVersionValue(null, null)).getMessage());
        assertEquals("Null version", assertThrows(NullPointerException.class, () -> new LibraryVersionValue("kotlin", null)).getMessage());
        LibraryVersionValue value = new LibraryVersionValue("kotlin", "1.2.71");
        // Equality goes by the LibraryVersion interface's two getters, so an anonymous
        // implementation with the same strings counts as equal.
        assertTrue(value.equals(new LibraryVersion() {
            public String getLibraryName() {
                return "kotlin";
            }

            public String getVersion() {
                return "1.2.71";
            }
        }));
        assertEquals(value.hashCode(), new LibraryVersionValue("kotlin", "1.2.71").hashCode());
        // A difference in either field breaks equality.
        assertFalse(value.equals(new LibraryVersionValue("kotlin", "1.3.0")));
        assertFalse(value.equals(new LibraryVersionValue("jsr305", "1.2.71")));
        assertFalse(value.equals("kotlin"));
    }
}
