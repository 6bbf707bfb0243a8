/*
 * Checks that a purchase made while the app reports itself as Android grants nothing and leaves
 * ads on. The test swaps Gdx.app for a proxy and points Storage at a temporary file. It then
 * starts two purchases and waits on any threads they started, and only then reads the counter and
 * the ads flag. tearDown puts back the Gdx.app saved before the swap.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.iap.IAP;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class IAPManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application previousApp;

    @After
    public void tearDown() {
        // previousApp is only set inside the test, so this restores whatever Gdx.app held before
        // the proxy went in.
        Gdx.app = previousApp;
    }

    /** On the phone a purchase goes to the store, which answers unpaid: nothing is granted. */
    @Test
    public void purchaseOnThePhoneGetsUnpaidAndGrantsNothing() throws Exception {
        previousApp = Gdx.app;
        // The proxy answers only getType, with Android; every other Application method returns
        // null.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
        // Preferences go to a file in the per-test temporary folder, so no earlier run's purchase
        // state is read.
        Storage.prefs = new HeadlessPreferences(new FileHandle(new File(tmp.getRoot(), "prefs.xml")));
        Storage.localKeys = new HashSet();
        IAPManager.initialize();
        // Load what the purchase thread touches before taking the thread snapshot.
        Debug.log("");
        new IAP();

        AtomicInteger granted = new AtomicInteger();
        // This snapshot lets the loop below pick out the threads the two purchase calls started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        IAPManager.purchase("remove_ads", id -> granted.incrementAndGet(), false);
        IAPManager.purchase("goldpack1", id -> granted.incrementAndGet(), true);
        // Each new thread is joined for up to 10 s, so the grant callbacks have either run or
        // timed out before the counter is checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) t.join(10000);
        }

        assertEquals(0, granted.get());
        assertFalse(IAPManager.isAdsRemoved());
    }
}
