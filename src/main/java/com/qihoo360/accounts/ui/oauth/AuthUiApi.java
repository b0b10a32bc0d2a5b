/*
 * Keeps a process-wide registry that maps each login view id to the ordered list of login item
 * names shown on that view. The private constructor seeds three view ids with defaults. Callers
 * then add or remove items on one view or on all three, and getItems hands a view's list to the
 * UI.
 */
package com.qihoo360.accounts.ui.oauth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AuthUiApi {

    /**
     * Holder class: the instance is created on the first getInstance() call, and class loading
     * guarantees there is only one.
     */
    private static class SingletonInstance {
        private static final AuthUiApi INSTANCE = new AuthUiApi();
    }
    
    private Map<String, ArrayList<String>> mTotalItems = new HashMap<String, ArrayList<String>>();

    private AuthUiApi() {
        defaultInit();
    }
    
    private void defaultInit() {
        // After these calls, the login and SMS views each hold the three common items followed by
        // PhonePwd, and the password view holds them followed by default_360.
        registerItem("weixin");
        registerItem("qq");
        registerItem("Sina");
        registerItem("qihoo_account_sms_phone_login_view",
                "PhonePwd");
        registerItem("qihoo_account_login_view", "PhonePwd");
        registerItem("qihoo_account_phone_pwd_login_view",
                "default_360");
    }

    public static AuthUiApi getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * @param item
     *            在所有登录页面注册某个登录方式，例如 <br/>
     *            "weixin"： 微信登录 <br/>
     *            "qq"： QQ登录 <br/>
     *            "Sina"： 微博登录 <br/>
     *            另：参数区分大小写
     */
    public void registerItem(String item) {
        registerItem("qihoo_account_login_view", item);
        registerItem("qihoo_account_sms_phone_login_view", item);
        registerItem("qihoo_account_phone_pwd_login_view", item);
    }

    /**
     * @param viewId
     *            某个登录页面 id
     * @param item
     *            需要注册这个页面下的某个登录方式 <br/>
     *            另：参数区分大小写
     */
    public void registerItem(String viewId, String item) {
        ArrayList<String> items = mTotalItems.get(viewId);
        if (items == null) {
            items = new ArrayList<String>();
            mTotalItems.put(viewId, items);
        }
        // Duplicates are not checked, so registering the same item twice lists it twice.
        items.add(item);
    }

    /**
     * @param item
     *            从所有登录页面移除展示的登录方式 <br/>
     *            另：参数区分大小写
     */
    public void removeItem(String item) {
        removeItem("qihoo_account_login_view", item);
        removeItem("qihoo_account_sms_phone_login_view", item);
        removeItem("qihoo_account_phone_pwd_login_view", item);
    }

    /**
     * @param viewId
     *            某个登录页面 Id
     * @param item
     *            需要移除这个页面下的某个登录方式 <br/>
     *            另：参数区分大小写
     */
    public void removeItem(String viewId, String item) {
        ArrayList<String> items = mTotalItems.get(viewId);
        if (items != null) {
            // ArrayList.remove drops only the first match, so an item added twice needs two
            // removes.
            items.remove(item);
        }
    }

    /**
     * 重置自定义页面，使之变为默认
     */
    public void reset() {
        // Clearing first matters: defaultInit only appends, so without it every default would
        // appear twice.
        mTotalItems.clear();
        defaultInit();
    }

    public ArrayList<String> getItems(String viewId) {
        // Returns the stored list itself, or null for an unknown view id.
        return mTotalItems.get(viewId);
    }
}
