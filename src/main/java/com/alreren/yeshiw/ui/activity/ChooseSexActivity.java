/*
 * Lets the user pick one of two tabs and, on confirm, stores the chosen code string in
 * MyApplication.channel, then opens MainActivity and finishes. The tab listener resets both tabs
 * to the unselected look, highlights the tapped one and updates sex. The confirm listener only
 * reads sex, so the last tab tapped wins.
 */
package com.alreren.yeshiw.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreren.yeshiw.MyApplication;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.widgets.CircleView;

public class ChooseSexActivity extends BaseActivity{

    public LinearLayout nanTabLayout;
    public LinearLayout nvTabLayout;
    public CircleView nanCircleView;
    public CircleView nvCircleView;
    public TextView nanTabText;
    public TextView nvTabText;
    public TextView confirmText;

    /**
     * Starts at the same value the nan tab sets, so confirming without tapping any tab gives the
     * same result as tapping the nan tab.
     */
    public String sex = "35";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sex);

        nanTabLayout = findViewById(R.id.layout_tab_nan);
        nvTabLayout = findViewById(R.id.layout_tab_nv);
        nanCircleView = findViewById(R.id.cv_tab_nan);
        nvCircleView = findViewById(R.id.cv_tab_nv);
        nanTabText = findViewById(R.id.tv_tab_nan);
        nvTabText = findViewById(R.id.tv_tab_nv);
        confirmText = findViewById(R.id.tv_confirm);

        nanTabLayout.setOnClickListener(tabClickListener);
        nvTabLayout.setOnClickListener(tabClickListener);

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.channel = sex;
                Intent intent = new Intent(ChooseSexActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from MainActivity
                // does not return here.
                finish();
            }
        });
    }

    /**
     * Instance field initializers run at construction, before onCreate, so this listener is
     * already non-null when onCreate attaches it to both tab layouts.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both tabs are reset first so that at most one tab is highlighted after the switch
            // below.
            nanCircleView.setVisibility(View.INVISIBLE);
            nvCircleView.setVisibility(View.INVISIBLE);
            nanTabText.setTextColor(Color.parseColor("#333333"));
            nvTabText.setTextColor(Color.parseColor("#333333"));

            switch (view.getId()) {
                case R.id.layout_tab_nan:
                    nanCircleView.setVisibility(View.VISIBLE);
                    nanTabText.setTextColor(Color.parseColor("#6978E6"));
                    sex = "35";
                    break;
                case R.id.layout_tab_nv:
                    nvCircleView.setVisibility(View.VISIBLE);
                    nvTabText.setTextColor(Color.parseColor("#6978E6"));
                    sex = "36";
                    break;
                // A click from any other view leaves both tabs unhighlighted while sex keeps its
                // previous value.
                default:
                    break;
            }
        }
    };

}
