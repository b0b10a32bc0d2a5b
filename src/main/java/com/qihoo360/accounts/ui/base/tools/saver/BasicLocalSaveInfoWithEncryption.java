/*
 * Uses the same save-and-load scheme as the plain saver, but encrypts the string from
 * getSaveContent with a key built from the Context and Base64-encodes it before writing, then
 * reverses both steps on read. Encryption or decryption errors are swallowed and come back as
 * null. On save that skips the write; on load getData returns null.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.AESCrypt;
import android.util.Base64;
import com.qihoo360.accounts.base.utils.CommonUtils;
import com.qihoo360.accounts.ui.base.tools.SaverKeyTool;

public abstract class BasicLocalSaveInfoWithEncryption<T> {

    private String mEncryptionKey;
    private SharedPreferences mSharedPreferences;
    private String mSaveFileName;
    
    public BasicLocalSaveInfoWithEncryption(Context context, String saveFileName) {
        mSaveFileName = saveFileName;
        mSharedPreferences = context.getSharedPreferences(mSaveFileName, Context.MODE_PRIVATE);
        CommonUtils.buildKey(context);
        // The key is built once here and reused for every encrypt and decrypt call on this
        // instance.
        mEncryptionKey = SaverKeyTool.buildKey(context);
    }
    
    /**
     * 保存数据
     * @param content
     */
    public void saveData(T content) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String contentStr = getSaveContent(content);
        // Empty content is never stored, and any value already saved under the key stays in place.
        if (TextUtils.isEmpty(contentStr)) {
            return;
        }
        contentStr = encrypt(contentStr);
        // A null from encrypt means the cipher or encoding call threw, so the write is skipped
        // rather than storing an empty value.
        if (TextUtils.isEmpty(contentStr)) {
            return;
        }
        editor.putString(getSaveKey(), contentStr);
        editor.commit();
    }
    
    /**
     * 获取保存的数据
     * 
     * @return
     */
    public T getData() {
        String content = mSharedPreferences.getString(getSaveKey(), "");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        content = decrypt(content);
        // A value that cannot be decoded or decrypted, such as one written under a different key,
        // reads the same as no data.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return convert(content);
    }
    
    private String encrypt(String text) {
        String result = null;
        try {
            // The same Base64 flags as in decrypt(); the two must match or stored values cannot be
            // read back.
            result = Base64.encodeToString(AESCrypt.encrypt(mEncryptionKey, text), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception ignored) {
        }
        return result;
    }

    private String decrypt(String text) {
        String result = null;
        try {
            result = AESCrypt.decrypt(mEncryptionKey, Base64.decode(text, Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * 数据转换
     * @param content
     * @return
     */
    protected abstract T convert(String content);
    
    /**
     * 获取需要存储的指定类型数据
     * 
     * @param content
     * @return
     */
    protected abstract String getSaveContent(T content);

    /**
     * 设置时候需要的key值
     * 
     * @return
     */
    protected abstract String getSaveKey();
}
