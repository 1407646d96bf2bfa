/*
 * Gives fragments the same openActivity helpers as BaseActivity, with the Intent built from the
 * host activity.
 */
package com.lanvitix.echo.echo.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        // getActivity() is null when the fragment is not attached, so call this only while it is
        // attached.
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
