/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The stand-in session screen: names the peer and says that no message can be sent here. */
public class P2PSessionActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText("Chat with " + getIntent().getStringExtra(EXTRA_ACCOUNT) + "\n(IM stand-in: no IM server here)");
        setContentView(text);
    }
}
