/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** The stand-in call screen: names the callee; no call can be placed without the IM server. */
public class AVChatActivity extends Activity {
    public static void outgoingCall(Context context, String account, String displayName, int callType, int source, int extra) {
        Intent intent = new Intent(context, AVChatActivity.class)
                .putExtra("account", account).putExtra("displayName", displayName).putExtra("callType", callType);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText("Calling " + getIntent().getStringExtra("displayName") + "\n(AVChat stand-in: no IM server here)");
        setContentView(text);
    }
}
