/*
 * Shows three guide images one at a time. Each tap on the guide layout moves to the next image,
 * and a tap on the last one closes the screen. step records how many taps have moved the guide on,
 * from 0 to 2.
 */
package com.lanvitix.echo.echo.activity.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvitix.echo.echo.R;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView guideImage1;
    private ImageView guideImage2;
    private ImageView guideImage3;
    private RelativeLayout guideLayout;
    /**
     * 0 before any tap, 1 once the second image shows, 2 once the third shows; a tap at 2 finishes
     * the activity.
     */
    private int step=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        guideImage1=findViewById(R.id.img_guide1);
        guideImage2=findViewById(R.id.img_guide2);
        guideImage3=findViewById(R.id.img_guide3);
        guideLayout=findViewById(R.id.rl_guide);
        guideLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_guide:
                // Each branch sets all three visibilities, so exactly one image is visible
                // afterwards whatever the layout started with.
                if(step==0){
                    guideImage1.setVisibility(View.GONE);
                    guideImage2.setVisibility(View.VISIBLE);
                    guideImage3.setVisibility(View.GONE);
                    step=1;
                }else if(step==1){
                    guideImage1.setVisibility(View.GONE);
                    guideImage2.setVisibility(View.GONE);
                    guideImage3.setVisibility(View.VISIBLE);
                    step=2;
                }else {
                    finish();
                }
                break;
        }
    }
}
