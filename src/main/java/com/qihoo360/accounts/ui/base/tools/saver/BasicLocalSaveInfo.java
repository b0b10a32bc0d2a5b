/*
 * Persists one value of type T as a string under a single key in a private SharedPreferences file
 * named by the subclass. The subclass supplies the key and both conversions: saveData turns T into
 * a string through getSaveContent and writes it, while getData reads the string back and rebuilds
 * T through convert.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class BasicLocalSaveInfo<T> {

    private SharedPreferences mSharedPreferences;
    private String mSaveFileName;
    
    public BasicLocalSaveInfo(Context context, String saveFileName) {
        mSaveFileName = saveFileName;
        mSharedPreferences = context.getSharedPreferences(mSaveFileName, Context.MODE_PRIVATE);
    }
    
    /**
     * 保存数据
     * @param content
     */
    public void saveData(T content) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(getSaveKey(), getSaveContent(content));
        editor.commit();
    }
    
    /**
     * 清空保存数据
     */
    public void clearData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Clears every key in the file, not only getSaveKey(), so any other data kept in the same
        // file is lost too.
        editor.clear();
        editor.commit();
    }
    
    /**
     * 获取保存的数据
     * 
     * @return
     */
    public T getData() {
        String content = mSharedPreferences.getString(getSaveKey(), "");
        // A missing key reads as the empty default, so getData returns null without calling
        // convert.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return convert(content);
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
