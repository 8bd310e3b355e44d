/*
 * Checks that ShopApp.services starts ResourceService. The service is then run by hand, and
 * HttpCache must come to hold a listed image with its content type and file.
 */
package com.brivarel.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivarel.engine.io.httpcache.HttpCache;
import com.brivarel.engine.io.httpcache.HttpCacheObject;
import com.brivarel.testing.ShopApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ServiceManager starts ResourceService, which keeps the resources of cache.xml in HttpCache. */
@RunWith(RobolectricTestRunner.class)
public class ResourceServiceTest {

    @Rule
    public final ShopApp shop = new ShopApp();

    @Test
    public void startedServiceStoresTheListedResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShopApp.services();
        Intent started;
        // Started services are taken from the shadow in order until the ResourceService one; a
        // null from getNextStartedService ends the test with an exception.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ResourceService.class.getName()));
        Robolectric.buildService(ResourceService.class, started).create().startCommand(0, 1);

        String key = "http://mobile.example/img/banner-c2.png?w=300&h=100";
        HttpCacheObject cached = null;
        // The resource is stored in the background, so the cache is polled up to 200 times at 50
        // ms, about 10 s.
        for (int i = 0; i < 200 && cached == null; i++) {
            Thread.sleep(50);
            cached = HttpCache.getInstance().get(key);
        }
        assertNotNull(cached);
        assertEquals("image/png", cached.getContentType());
        assertNotNull(cached.loadFile());
    }
}
