/*
 * Loads and saves the whole list of accounts as one JSON array in a private file. Saving
 * serializes each account, AES-encrypts the text with CommonUtils.sKey, Base64-encodes it and
 * writes it through a staging ".new" file that then replaces the ".dat" file. Loading reverses
 * these steps, treating the file as plain JSON when decoding or decryption fails, and keeps only
 * accounts that still have an installed package. Both entry points call CommonUtils.buildKey
 * before reading the key.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.AESCrypt;
import android.util.Base64;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.CommonUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * File Storage
 */
class JsonStore {

    private static final String TAG = "ACCOUNT.JsonStore";

    public static void loadAccounts(Context context, ArrayList<JsonAccount> accounts) {

        CommonUtils.buildKey(context);

        String s = fromFile(context);
        String json;
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Any failure in Base64 decoding or decryption falls back to the raw text, so a file that
        // storeAccounts wrote unencrypted still loads.
        try {
            json = AESCrypt.decrypt(CommonUtils.sKey, Base64.decode(s, Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception e) {
            json = s;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONArray a = null;
        try {
            a = new JSONArray(json);
        } catch (Throwable t) {
            // Ignore
        }
        // An unparsable or empty array leaves the caller's list unchanged.
        if (a == null || a.length() <= 0) {
            return;
        }

        // Installed packages are read once and shared by every account to check the stored package
        // names and uids.
        final List<PackageInfo> packages = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);
        fromJSON(accounts, packages, a);
    }

    public static final void storeAccounts(Context context, ArrayList<JsonAccount> accounts) {

        CommonUtils.buildKey(context);

        // An empty account list still serializes to "[]", which is not empty, so it is stored.
        final String json = toJSON(context, accounts).toString();
        if (TextUtils.isEmpty(json)) {
            return;
        }

        String content;
        // If encryption fails the JSON is written as plain text, which loadAccounts reads through
        // its fallback.
        try {
            content = Base64.encodeToString(AESCrypt.encrypt(CommonUtils.sKey, json), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception ignore) {
            content = json;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        toFile(context, content);
    }

    private static final void toFile(Context context, String s) {

        File f = new File(ServiceFileUtils.getPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.new");
        if (f.exists()) {
            f.delete();
        }

        // The staging file is removed both by path and through the context before writing, so no
        // earlier staging file survives.
        context.deleteFile("E1B4F6FFDAFAAB413A534D99632C27E4.new"); // Just for sure
        OutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput("E1B4F6FFDAFAAB413A534D99632C27E4.new", Context.MODE_PRIVATE);
            outputStream.write(s.getBytes("UTF-8"));
        } catch (Throwable t) {
            // err: a partly written ".new" is dropped, so the current ".dat" is kept below
            f.delete();
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable e) {
                // ignore
            }
        }

        if (!f.exists()) {
            return;
        }

        // The old data file is deleted first, and the rename then moves the staged content into
        // its place.
        File dat = new File(ServiceFileUtils.getPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat");
        if (dat.exists()) {
            dat.delete();
        }
        f.renameTo(dat);
        f.delete();
    }

    private static final String fromFile(Context context) {

        // Reading proceeds when either file exists: ".dat", else the ".new" that a store cut off
        // between deleting ".dat" and the rename left behind.
        if (!new File(ServiceFileUtils.getPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat").exists()
                && !new File(ServiceFileUtils.getPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.new").exists()) {
            return null;
        }

        final StringWriter writer = new StringWriter();
        String result = null;
        InputStream inputStream = null;
        try {
            // ".dat" is preferred when both exist, since ".new" may then be an unfinished write.
            inputStream = context.openFileInput(new File(ServiceFileUtils.getPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat").exists()
                    ? "E1B4F6FFDAFAAB413A534D99632C27E4.dat" : "E1B4F6FFDAFAAB413A534D99632C27E4.new");
            final Reader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Reads in 1024-char chunks until end of stream; any error leaves the result null,
            // which loadAccounts treats as no data.
            char[] buf = new char[1024];
            int read;
            while ((read = r.read(buf)) != -1) {
                writer.write(buf, 0, read);
            }
            result = writer.toString();
        } catch (Throwable t) {
            // err
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable e) {
                // ignore
            }
        }

        return result;
    }

    private static final JSONArray toJSON(Context context, ArrayList<JsonAccount> accounts) {

        final JSONArray a = new JSONArray();
        if (accounts != null) {
            // Each account leaves out packages that are not installed now when it builds its JSON.
            final List<PackageInfo> packages = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);
            for (int i = 0; i < accounts.size(); ++i) {
                a.put(accounts.get(i).buildJSON(packages));
            }
        }

        return a;
    }

    private static final void fromJSON(ArrayList<JsonAccount> accounts, List<PackageInfo> packages, JSONArray a) {

        JSONObject o;
        JsonAccount acc;
        for (int i = 0; i < a.length(); ++i) {
            o = a.optJSONObject(i);
            if (o != null) {
                acc = new JsonAccount(packages, o);
                // Accounts whose stored packages are all uninstalled or have a different uid are
                // left out, so they also vanish at the next store.
                if (acc.getPackages() > 0) {
                    accounts.add(acc);
                }
            }
        }
    }
}
