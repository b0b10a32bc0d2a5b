package com.qihoo360.sso.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.config.uitls.io.IOUtils;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account service's list of client apps and the permission each holds, kept in a file of the
 * service as a JSON array of {pkg, id, flag, values, body}. An app that is not listed yet is
 * judged by the signature file in its package.
 */
public class ValidatorTools {
    private final String mFileName;
    private final Map<String, AppPermissionInfo> mClients = new HashMap<String, AppPermissionInfo>();

    public ValidatorTools(Context context, String fileName) {
        mFileName = fileName;
        File file = new File(ServiceFileUtils.getPath(context), fileName);
        // No file means an empty list, not an error.
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is read as one UTF-8 JSON array.
            JSONArray array = new JSONArray(IOUtils.toString(in, Charset.forName("UTF-8")));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                // pkg is required, and getString throws when it is missing. A bad entry ends
                // parsing, and the entries before it are kept. A repeated pkg keeps the later
                // entry. Missing numbers read as 0.
                mClients.put(jo.getString("pkg"), new AppPermissionInfo(jo.optInt("id"), jo.optInt("flag"),
                        jo.optInt("values"), jo.optString("body")));
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            IoStreamUtils.closeSilently(in);
        }
    }

    /**
     * Rewrites the whole file from the in-memory list, in HashMap order. Entries come back by pkg,
     * so the order does not matter.
     */
    public synchronized void saveClientList(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, AppPermissionInfo> client : mClients.entrySet()) {
                AppPermissionInfo info = client.getValue();
                array.put(new JSONObject().put("pkg", client.getKey()).put("id", info.getId())
                        .put("flag", info.getFlag()).put("values", info.getValues()).put("body", info.getBody()));
            }
        } catch (JSONException e) {
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(ServiceFileUtils.getPath(context), mFileName));
            // FileOutputStream truncates first. An IOException is dropped, and the in-memory list
            // stays as it was either way.
            out.write(array.toString().getBytes("UTF-8"));
        } catch (IOException e) {
        } finally {
            IoStreamUtils.closeSilently(out);
        }
    }

    /**
     * A null pkg or null info is ignored. An existing pkg is replaced.
     */
    public synchronized void addPermission(String pkg, AppPermissionInfo info) {
        if (pkg != null && info != null) {
            mClients.put(pkg, info);
        }
    }

    public synchronized AppPermissionInfo getPermission(String pkg) {
        return mClients.get(pkg);
    }

    /** Judges the app by its signature file alone: the permission it carries, or error 20008. */
    public void verifyApp(Context context, String pkg, PackageManager pm, ResponseDelegate delegate)
            throws RemoteException {
        // This method neither reads nor changes the client list.
        SignatureParser parser = new SignatureParser(pkg);
        if (parser.verify(context)) {
            delegate.onVerifyCustome(parser.getAppPermissionInfo());
        } else {
            // Subcode 20008 marks this check; callingPermission uses 20009, so callers can tell
            // the two apart.
            delegate.onError(10002, 20008, null);
        }
    }

    /**
     * The permission of an app that calls the service: the listed one, else the one that its
     * signature file carries (then listed). An app with neither is refused with a SecurityException.
     */
    public void callingPermission(Context context, String pkg, PackageManager pm, ResponseDelegate delegate)
            throws RemoteException {
        // The lookup and addPermission lock separately. Two concurrent calls for the same new pkg
        // both parse the file, and the later put wins.
        AppPermissionInfo info = getPermission(pkg);
        if (info == null) {
            SignatureParser parser = new SignatureParser(pkg);
            if (!parser.verify(context)) {
                // The delegate hears the error before the exception reaches the caller.
                delegate.onError(10002, 20009, null);
                throw new SecurityException("Permission Deny: " + pkg + " is not verified");
            }
            info = parser.getAppPermissionInfo();
            // Listed only in memory; saveClientList writes it to the file.
            addPermission(pkg, info);
        }
        delegate.onVerifyCustome(info);
    }
}
