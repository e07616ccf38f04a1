package com.rennotec

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host's part that Robolectric leaves out: like Android, it creates the content providers that
 * the manifest declares (Firebase's and androidx.startup's initialisers) before a test uses the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    @Before
    fun createManifestProviders() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            val providerClass = Class.forName(provider.name) as Class<ContentProvider>
            Robolectric.setupContentProvider(providerClass, provider.authority)
        }
    }
}
