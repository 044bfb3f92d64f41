/*
 * Checks under Robolectric that the green theme resolves colorPrimary to the green theme colour,
 * and that ids from the VPN library's R class point at entries of the same names in the app's
 * resources.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;

import org.robolectric.RuntimeEnvironment;

import com.sd.quantum.email.gdmy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's resources load, its colour themes resolve, and the VPN library's fixed ids stay true. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void themesGiveTheirOwnPrimaryColour() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.Theme_QEmail_GREEN);
        // The array holds one attribute, so index 0 is colorPrimary; 0 comes back if the theme
        // leaves it unset.
        TypedArray a = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        assertEquals(context.getColor(R.color.green_theme_color), a.getColor(0, 0));
        a.recycle();
    }

    @Test
    public void vpnLibraryIdsNameTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The library and app R classes must give one id for ic_vpn, and entry names read back
        // from library ids must match.
        assertEquals(R.drawable.ic_vpn, com.sd.quantum.nativelib.R.drawable.ic_vpn);
        assertEquals("vpn_bg", context.getResources().getResourceEntryName(com.sd.quantum.nativelib.R.drawable.vpn_bg));
        assertEquals("network_security_config",
                context.getResources().getResourceEntryName(com.sd.quantum.nativelib.R.xml.network_security_config));
    }
}
