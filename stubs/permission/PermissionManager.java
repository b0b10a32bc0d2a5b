/*
 * A small runtime-permission helper library (a replacement for the one the app was built with),
 * on the platform's checkSelfPermission and requestPermissions: the request goes through a
 * headless fragment, which gets the user's answers and calls back.
 */
package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

public class PermissionManager {
    private static final String TAG = "permission.PermissionManager";
    private static final int REQUEST_CODE = 0x5e1;
    private final Activity mActivity;

    public PermissionManager(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(RequestPermissionCallback callback, String... permissions) {
        RequestFragment fragment = new RequestFragment();
        fragment.mCallback = callback;
        fragment.mPermissions = permissions;
        mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** The headless fragment that asks and gets the answers. */
    public static class RequestFragment extends Fragment {
        RequestPermissionCallback mCallback;
        String[] mPermissions;

        @Override
        public void onStart() {
            super.onStart();
            if (mPermissions != null) {
                requestPermissions(mPermissions, REQUEST_CODE);
                mPermissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCallback == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                mCallback.onCallback(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
