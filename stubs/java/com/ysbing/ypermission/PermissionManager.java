// Stand-in for ypermission (com.ysbing.ypermission.PermissionManager), which is not served.
// It keeps the names its callers use: d = ask for permissions, b_2 = the listener, a() = all
// granted, b(list) = some refused. Permissions are checked with ContextCompat and asked for
// through a headless fragment, which receives the system's answer.
package com.ysbing.ypermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public static void d(Context context, String[] permissions, b_2 listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.a();
        } else if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = missing.toArray(new String[0]);
            fragment.listener = listener;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "ypermission").commitAllowingStateLoss();
        } else {
            // no activity to ask from: the missing ones count as refused
            List<NoPermission> refused = new ArrayList<>();
            for (String permission : missing) {
                refused.add(new NoPermission(permission));
            }
            listener.b(refused);
        }
    }

    public abstract static class b_2 {
        public abstract void a();

        public void b(List<NoPermission> noPermissions) {
        }
    }

    public static class NoPermission {
        public final String permission;

        public NoPermission(String permission) {
            this.permission = permission;
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        b_2 listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // recreated without its caller: nothing to answer
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // a cancelled request comes back empty: all refused
            List<NoPermission> refused = new ArrayList<>();
            for (int i = 0; i < this.permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(new NoPermission(this.permissions[i]));
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (refused.isEmpty()) {
                listener.a();
            } else {
                listener.b(refused);
            }
        }
    }
}
