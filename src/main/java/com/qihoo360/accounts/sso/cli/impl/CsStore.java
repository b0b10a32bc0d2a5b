/*
 * Keeps a list of package entries on disk as a JSON array in the service file directory, one
 * SSOServerInfo object per package. saveBlackList turns registered service entries into records
 * and overwrites the file, and loadBlackList reads the file back into a map the caller supplies,
 * keyed by package name. Before reading, a file under the older name is moved to the current name,
 * so both methods end up sharing the single file named by BLACK_LIST_FILE_ENCODE.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;

import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CsStore {
    private static final String TAG = "ACCOUNT.CsStore";
    private static final String BLACK_LIST_FILE_ENCODE = "E5236AA052F398D139F7A9BFE4457259.dat";
    private static final String BLACK_LIST_FILE_OLD = "qihoo360_accounts_cs_auth.dat";
    
    /**
     * Adds each stored entry to ret under its package name, so a later duplicate package replaces
     * an earlier one, and ret is not cleared first. If the file is missing, unreadable or not a
     * JSON array, the method returns quietly and ret keeps the entries it already had.
     */
    public static final void loadBlackList(Context context, Map<String, SSOServerInfo> ret) {
        File file = new File(ServiceFileUtils.getPath(context) + "/" + BLACK_LIST_FILE_OLD);
        File fileEncode = new File(ServiceFileUtils.getPath(context) + "/" + BLACK_LIST_FILE_ENCODE);
        try {
            // Migrates the old name: the rename happens only when no current file exists, and the
            // old file is deleted in either case, so a leftover old file is dropped on the first
            // load.
            if (file.exists() && !fileEncode.exists()) {
                file.renameTo(fileEncode);
            }
            file.delete();
        } catch (Exception ex) {
        }
        if (!fileEncode.exists()) return;
        try {
            FileInputStream fis = new FileInputStream(fileEncode);
            // Sizes the buffer by available() and reads once, then decodes the bytes with the
            // platform default charset.
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
            String content = new String(buf);
            JSONArray array = new JSONArray(content);
            for (int i=0;i<array.length();i++) {
                SSOServerInfo info = SSOServerInfo.fromJsonObject(array.optJSONObject(i));
                ret.put(info.packageName, info);
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Overwrites the stored list with one entry per service. A null list leaves the file
     * untouched, while an empty list writes "[]". Only the package name and id are filled, so sig
     * and ver are left out of each object, because JSONObject.put with a null value removes the
     * key.
     */
    public static final void saveBlackList(Context context, ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> blackList) {
        if (blackList == null) return;
        List<SSOServerInfo> items = new ArrayList<SSOServerInfo>();
        for (int i=0;i<blackList.size();i++) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> service = blackList.get(i);
            SSOServerInfo sso = new SSOServerInfo();
            sso.packageName = service.type.packageName;
            // The id comes from the package name's String.hashCode, so the same package always
            // gets the same id.
            sso.id = service.type.packageName.hashCode();
            items.add(sso);
        }
        File fileEncode = new File(ServiceFileUtils.getPath(context) + "/" + BLACK_LIST_FILE_ENCODE);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileEncode);
            fos.write(SSOServerInfo.toJson(items).getBytes());
            fos.flush();
        } catch (IOException e) {
        } finally {
            IoStreamUtils.closeSilently(fos);
        }
    }

}
