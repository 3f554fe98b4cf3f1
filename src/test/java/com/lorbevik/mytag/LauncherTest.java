/*
 * Resolves the package's launcher intent through the package manager and checks that it opens
 * SplashScreen and that the application label resource resolves to MyTag, which ties the manifest
 * to the compiled resources.
 */
package com.lorbevik.mytag;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensSplashScreenWithLinkedResources() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.lorbevik.mytag.SplashScreen", info.activityInfo.name);
        assertEquals("MyTag", context.getString(info.activityInfo.applicationInfo.labelRes));
    }
}
