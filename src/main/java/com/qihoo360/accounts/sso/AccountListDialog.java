/*
 * Shows a dialog listing accounts and reports the account the user taps to one listener.
 * showDialog builds the view and the adapter. The adapter holds the same list object that
 * setAccounts and removeAccount change, so each change only needs notifyDataSetChanged to appear.
 * setAccounts and removeAccount use the list view and adapter created in showDialog, so showDialog
 * must run first. The inner view holder caches each row's looked-up child views.
 */
package com.qihoo360.accounts.sso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.tools.DialogWidthTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 出现已有账户列表
 */
public class AccountListDialog {

    private ListView mListView;
    private Context mContext;
    private OnAccountClickListener mListener;
    /**
     * Shared by reference with the adapter, and cleared and refilled but never replaced, so the
     * adapter always sees the current contents.
     */
    private ArrayList<QihooAccount> mAccounts = new ArrayList<QihooAccount>();

    private AccountsAdapter mAdapter;

    public AccountListDialog(Context c) {
        mContext = c;
    }

    /**
     * Returns null without showing when the activity is finishing, but the views and adapter are
     * still set up, so later setAccounts calls keep working.
     */
    public Dialog showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, com.qihoo360.accounts.ui.base.R.style.qihoo_accounts_dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mainView = inflater.inflate(R.layout.account_list_dialog, null, false);

        initView(mainView, dialog);

        dialog.setContentView(mainView);
        dialog.setCanceledOnTouchOutside(true);
        // Width comes from the shared dialog-width helper; -2 is WRAP_CONTENT, so the height
        // follows the list.
        dialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), -2);
        if (!activity.isFinishing()){
            dialog.show();
            return dialog;
        }
        return null;
    }

    private void initView(View mainView, final Dialog dialog) {
        // The other-accounts button only dismisses the dialog and makes no listener callback.
        mainView.findViewById(R.id.qihoo_accounts_other_accounts_login)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        mListView = (ListView) mainView.findViewById(R.id.qihoo_accounts_list);
        mAdapter = new AccountsAdapter(mAccounts);
        mListView.setAdapter(mAdapter);
        // The adapter also serves as the item click listener and forwards clicks to mListener.
        mListView.setOnItemClickListener(mAdapter);

    }

    public void setListener(OnAccountClickListener l) {
        mListener = l;
    }

    public void setAccounts(List<QihooAccount> qihooAccounts) {
        mAccounts.clear();
        mAccounts.addAll(qihooAccounts);
        // More than three accounts keep a non-fading scroll bar on screen, so four accounts show
        // it; three or fewer hide it.
        if (mAccounts.size() > 3) {
            mListView.setVerticalScrollBarEnabled(true);
            mListView.setScrollbarFadingEnabled(false);
        } else {
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setScrollbarFadingEnabled(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * ArrayList.remove matches by equals; an account not in the list changes nothing, but the list
     * is still refreshed.
     */
    public void removeAccount(QihooAccount account) {
        mAccounts.remove(account);
        mAdapter.notifyDataSetChanged();
    }

    public class AccountsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<QihooAccount> mExistAccounts;

        public AccountsAdapter(ArrayList<QihooAccount> accounts) {
            super();
            mExistAccounts = accounts;
        }

        public void removeAccount(QihooAccount account) {
            mExistAccounts.remove(account);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mExistAccounts != null ? mExistAccounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mExistAccounts != null && position < mExistAccounts.size()) {
                return mExistAccounts.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an account is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SelectAccountViewHolder viewHolder;
            // A recycled row is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (SelectAccountViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.account_list_item, parent, false);
                viewHolder = new SelectAccountViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            // Only the account name is bound, and the holder caches the TextView after the first
            // lookup.
            convertView(viewHolder, mExistAccounts.get(position));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are forwarded only when a listener is set.
            QihooAccount account = mExistAccounts.get(position);
            if (mListener != null) {
                mListener.onClick(account);
            }
        }

    }

    /**
     * 转换VIew
     * 
     * @param holder
     */
    protected void convertView(final SelectAccountViewHolder holder, QihooAccount account) {

        holder.setText(R.id.qihoo_accounts_sso_login_name, account.getAccount());

    }

    public static final class SelectAccountViewHolder {
        SparseArray<View> mViews = new SparseArray<View>();
        View mRootView;

        public SelectAccountViewHolder(View rootView) {
            mRootView = rootView;
        }

        public void setOnClickListener(View.OnClickListener l) {
            mRootView.setOnClickListener(l);
        }

        public void setText(int viewId, String text) {
            TextView tv = findView(viewId);
            tv.setText(text);
        }

        @SuppressWarnings("unchecked")
        public <T> T findView(int resId) {
            View tempView = mViews.get(resId);
            if (tempView == null) {
                tempView = mRootView.findViewById(resId);
            }
            if (null == tempView) {
                return null;
            }
            mViews.put(resId, tempView);
            return (T) tempView;
        }
    }

    /**
     * Package-private, so only classes in this package can receive account clicks.
     */
    interface OnAccountClickListener {
        void onClick(QihooAccount account);
    }

}
