/*
 * Tests the sign-on AccountService through its binder, the way a client app calls it. grant writes
 * this package's entry, with permission bits made from CLIENT, READ and WRITE, into the service's
 * client list while no service is running, and restart then creates a fresh service and binds it.
 * Since restart stands in for a new process, anything read after it must come from what the
 * service stored. grant is always called before the restart that should see the permission, and
 * tearDown destroys whichever service is left.
 */
package com.qihoo360.accounts.sso.svc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.QihooServicesCache;
import com.qihoo360.sso.QihooServiceDescription;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testing.Env;

/**
 * The sign-on service through its binder, as a client app calls it. The service trusts an app
 * only by a signature file that nothing here can make or by the server's word, so each test
 * itself grants the app its permission in the service's client list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    /**
     * Bit flags combined with OR, so CLIENT | READ | WRITE is 14 and CLIENT | READ is 6.
     */
    private static final int CLIENT = 2;
    private static final int READ = 4;
    private static final int WRITE = 8;

    private Application app;
    private String pkg;
    private ServiceController<AccountService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Grants the permission while the service is down (it writes its own list when it stops). */
    private void grant(int flags) throws Exception {
        // The running service is destroyed first because it writes its own list when it stops,
        // which would overwrite the file written below.
        if (service != null) {
            service.destroy();
            service = null;
        }
        // A single entry for this package, with pkg.hashCode() as id and the given flags.
        JSONArray clients = new JSONArray().put(new JSONObject().put("pkg", pkg).put("id", pkg.hashCode())
                .put("flag", flags).put("values", 0).put("body", ""));
        Files.write(new File(app.getFilesDir(), "D98CAC33C34F4862DBC7B7F2B8B568DB.dat").toPath(),
                clients.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** (Re)starts the service, as a new process would, and binds it. */
    private IQihooAccountManager restart() {
        if (service != null) {
            service.destroy();
        }
        Intent bind = new Intent("com.qihoo360.accounts.action.START_SERVICE").putExtra("sdk_version", 2);
        service = Robolectric.buildService(AccountService.class, bind).create();
        // For a null binder asInterface returns null, which is what the disabled-service test
        // expects from restart.
        return IQihooAccountManager.Stub.asInterface(service.get().onBind(bind));
    }

    private static QihooAccount account(String name, String q, String platform) {
        // Only name, Q and platform vary; the id "1001" and T "T1" are fixed.
        return new QihooAccount(name, "1001", q, "T1", platform, name, "", "", "", "");
    }

    @Test
    public void keepsAccountsAndUserDataAcrossRestarts() throws Exception {
        grant(CLIENT | READ | WRITE);
        IQihooAccountManager am = restart();
        QihooAccount zhang = account("zhangsan", "Q1", null);
        assertTrue(am.attachAccount(zhang, pkg, null));
        am.setUserData(zhang, "theme", "dark", pkg, null);

        // a store cut off between deleting ".dat" and the rename leaves ".new" alone, which is read
        service.destroy();
        // Cleared so the next restart does not destroy the same service twice.
        service = null;
        File dat = new File(app.getFilesDir(), "E1B4F6FFDAFAAB413A534D99632C27E4.dat");
        // Renaming the stored ".dat" to ".new" reproduces the state the comment above describes.
        assertTrue(dat.renameTo(new File(app.getFilesDir(), "E1B4F6FFDAFAAB413A534D99632C27E4.new")));
        am = restart();
        QihooAccount[] accounts = am.getAccounts(pkg, null);
        assertArrayEquals(new QihooAccount[] {zhang}, accounts);
        // The account read back is marked as owned.
        assertTrue(accounts[0].mOwned);
        assertEquals("dark", am.getUserData(zhang, "theme", pkg, null));

        // a refresh that changed the account: the new one is attached, the old one detached
        QihooAccount refreshed = account("zhangsan", "Q2", null);
        assertTrue(am.attachAccount(refreshed, pkg, null));
        // The new account is attached before the old one is detached, as a refresh would do, and
        // only the new one survives the restart.
        assertTrue(am.detachAccount(zhang, pkg, null));
        am = restart();
        assertArrayEquals(new QihooAccount[] {refreshed}, am.getAccounts(pkg, null));

        am.removeAccount(refreshed, pkg, null);
        // The removal must also be persisted, so a fresh service finds no accounts.
        assertEquals(0, restart().getAccounts(pkg, null).length);
    }

    @Test
    public void keepsOnlyAccountsAndValuesItTakes() throws Exception {
        grant(CLIENT | READ | WRITE);
        IQihooAccountManager am = restart();
        // An account with platform "weixin" is refused, and attachAccount returns false.
        assertFalse(am.attachAccount(account("wx_user", "Q1", "weixin"), pkg, null));
        QihooAccount li = account("lisi", "Q1", null);
        am.attachAccount(li, pkg, null);
        final int[] error = new int[1];
        IQihooAmResponse response = new IQihooAmResponse.Stub() {
            public void onResult(Bundle result) {
            }

            public void onError(int errorCode, int subErrorCode, String message) {
                error[0] = subErrorCode;
            }
        };
        // A 129-character value of 'x' is refused with sub-error 20018 and is not stored.
        am.setUserData(li, "note", new String(new char[129]).replace('\0', 'x'), pkg, response);
        assertEquals(20018, error[0]);
        assertNull(am.getUserData(li, "note", pkg, null));
        // The refused value leaves the account itself in place.
        assertArrayEquals(new QihooAccount[] {li}, am.getAccounts(pkg, null));
    }

    @Test
    public void refusesCallersWithoutThePermissionTheyNeed() throws Exception {
        // No grant is written before this restart, so reading is expected to throw
        // SecurityException.
        IQihooAccountManager am = restart();
        try {
            am.getAccounts(pkg, null);
            fail("an app without permission read the accounts");
        } catch (SecurityException expected) {
        }

        grant(CLIENT | READ);
        am = restart();
        assertEquals(0, am.getAccounts(pkg, null).length);
        try {
            am.attachAccount(account("zhangsan", "Q1", null), pkg, null);
            fail("a reading app wrote an account");
        } catch (SecurityException expected) {
        }
        try {
            // Even with READ, a package name other than the caller's is refused.
            am.getAccounts("com.other.app", null);
            fail("a package name that is not the caller's was taken");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void aStoppedServiceIsNeitherFoundNorBound() throws Exception {
        Thread[] parsedOn = new Thread[1];
        // The override records which thread parses service attributes, so the test can tell when
        // the rescan after the broadcast has run.
        QihooServicesCache cache = new QihooServicesCache(app) {
            @Override
            public QihooServiceDescription parseServiceAttributes(PackageManager pm, ResolveInfo service, String name) {
                parsedOn[0] = Thread.currentThread();
                return super.parseServiceAttributes(pm, service, name);
            }
        };
        assertEquals(pkg, cache.getAllServices().get(0).componentName.getPackageName());

        // a package added later whose service has no version is left out
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        ServiceInfo otherService = new ServiceInfo();
        otherService.packageName = other.packageName;
        otherService.name = AccountService.class.getName();
        otherService.applicationInfo = other.applicationInfo;
        other.services = new ServiceInfo[] {otherService};
        shadowOf(app.getPackageManager()).installPackage(other);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        Thread main = Thread.currentThread();
        shadowOf(Looper.getMainLooper()).idle();
        // The scan in the constructor ran on the test thread; the wait ends once a parse happens
        // on another thread, which is the rescan.
        Env.until(() -> parsedOn[0] != main);
        // Joining that thread makes sure the rescan has finished before the services are counted.
        parsedOn[0].join();
        // The added package's service has no version, so the list still holds only this app's
        // service.
        assertEquals(1, cache.getAllServices().size());

        // After disabling, a new cache finds no service and binding through restart gives null.
        QihooServiceController.controlServiceStatus(app, false);
        assertTrue(new QihooServicesCache(app).getAllServices().isEmpty());
        assertNull(restart());
    }
}
