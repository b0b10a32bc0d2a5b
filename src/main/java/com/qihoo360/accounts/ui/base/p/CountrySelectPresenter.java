/*
 * Shows the country/region picker and returns the chosen entry to the caller. On creation it waits
 * until the thread's message queue is idle, then loads the cached country JSON and requests a
 * fresh sorted list from the server. Both the cache and the response go through parseCountryInfo,
 * which refills mSelection and mCountries in place and tells the view to refresh. onResume hands
 * those same list instances to the view, so later refills show without binding again. Tapping a
 * row that is not a group header ends the page with RESULT_OK and the country in the "data" extra.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.model.GroupCountry;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ICountrySelectView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectPresenter extends AbsBasePresenter<ICountrySelectView> implements
        IQucRpcListener {
    private static final String TAG = "CountrySelectPresenter";
    public static final int REQUEST_CODE_COUNTRY_SELECT = 17;
    /**
     * A flat list for the adapter. Each group adds a header Country built from its key, then its
     * members. The view holds this same instance, so it is cleared and refilled, never reassigned.
     */
    private List<Country> mCountries;
    /**
     * Sidebar section keys, one per group except the first.
     */
    private List<String> mSelection;
    private AccountCustomDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelection = new ArrayList<String>();
        mCountries = new ArrayList<Country>();
        // The handler returns false, so the queue drops it after the first idle pass and the load
        // runs once per onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The cache is read first, so when it holds data the list is already filled and
                // updateStateListDatas skips the loading dialog.
                initDatas();
                updateStateListDatas();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSidebarSections(mSelection);
        mView.setAdapterCountries(mCountries);
        mView.setOnCountrySelectListener(new ICountrySelectView.OnCountrySelectListener() {

            @Override
            public void onCountrySelected(Country country) {
                clickItem(country);
            }

        });
    }

    private void initDatas() {
        try {
            // A JSONException from malformed cached text is swallowed, and the lists keep their
            // current contents.
            parseCountryInfo(CountrySelectUtil.getSharedPreferencesCountries(mActivity));
        } catch (JSONException e) {
        }
    }

    /**
     * 获取排序后的国家，省份列表
     */
    public void updateStateListDatas() {
        // The loading dialog appears only while nothing is listed yet. The request itself is
        // always sent, so cached data is refreshed in the background.
        if (mCountries == null || mCountries.size() <= 0) {
            mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                    8, null);
            mLoadingDialog.show();
        }
        QucRpc qucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), this);
        Map<String, String> args = new HashMap<String, String>();
        args.put("language", ResourceReadUtils.getString(mActivity, R.string.language));

        // The "data" field of the reply is asked for as a string, and it arrives in onRpcSuccess
        // or onRpcError because this presenter is the listener.
        qucRpc.request("CommonAccount.getSortStateList", args, null, null,
                CoreConstant.ResponseDataType.RESPONSE_STRING, "data");
    }

    /**
     * 将json字符串 解析成易用的列表
     */
    private void parseCountryInfo(final String json) throws JSONException {
        // The new lists are built completely before mSelection and mCountries are touched, so a
        // parse error partway through leaves the old data shown.
        JSONArray array = new JSONArray(json);
        List<GroupCountry> groupCountries = new ArrayList<GroupCountry>();
        List<String> selection = new ArrayList<String>();
        JSONObject childObject;
        for (int i = 0; i < array.length(); i++) {
            childObject = array.getJSONObject(i);
            GroupCountry country = new GroupCountry();
            country.parse(childObject);
            selection.add(country.getKey());
            groupCountries.add(country);
        }
        // The first group still gets a header and rows in mCountries but has no sidebar entry. For
        // example, group keys [K0, A, B] give sidebar [A, B].
        selection.remove(0);   //移除第一个组
        mSelection.clear();
        mSelection.addAll(selection);
        mCountries.clear();
        // With three groups of two countries each, mCountries ends with 3 headers plus 6
        // countries, 9 rows in all.
        for (GroupCountry countries : groupCountries) {     //这里要将有标题的组都添加一个标识，确保标题的显示
            mCountries.add(new Country(countries.getKey()));
            mCountries.addAll(countries.getCountries());
        }
        mView.notifyCountryList();
        mView.notifySidebarSections();
    }

    private void clickItem(final Country country) {
        if (country == null)
            return;
        // Header rows built from group keys count as groups and are ignored.
        if (country.isGroup())
            return;     //点击组，标题，返回
        if (mActivity == null || mView == null)
            return;
        Intent resultData = new Intent();
        resultData.putExtra("data", country);
        mActivity.backView(Activity.RESULT_OK, resultData);
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo responseInfo) {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
        String json = responseInfo.getString();
        try {
            parseCountryInfo(json);
            // The cache is written only after the response parses, so a bad reply never replaces a
            // usable cache.
            CountrySelectUtil.setSharedPreferencesCountries(mActivity, json);
        } catch (Exception e) {

        }
    }

    @Override
    public void onRpcError(int module, int errnum, String errmsg, RpcResponseInfo responseInfo) {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
        // The error is only shown as a toast. Any list already loaded from the cache stays on
        // screen.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, module, errnum, errmsg));
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
        super.onDestroy();
    }

}
