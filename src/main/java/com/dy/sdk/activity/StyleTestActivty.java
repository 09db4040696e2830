/*
 * Development screen for checking themed colors: onCreate applies ThemeUtil's state color lists
 * and button backgrounds to three buttons and two radio buttons. bt4 flips the "isLoginByTeacher"
 * flag in the "dy_user" preferences. It then finishes and starts a new instance, so onCreate runs
 * again and rebuilds every color and drawable. The same slide transition is applied on entry and
 * when the screen pauses.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dy.sdk.R;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.SwitchLinearLayout;

/**
 * 测试白天模式开夜间模式的。 主要是用于开发时候的侧试。与SDK目录下的StatusBarTool和 ThemeUtil类一起使用的。
 */
public class StyleTestActivty extends Activity {

    Button bt1;
    Button bt2;
    Button bt3;
    Button bt4;
    SwitchLinearLayout layout_2;
    RadioButton ra1;
    RadioButton ra2;

      @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_test);
          // Sets the slide animation for the transition that opened this screen.
          overridePendingTransition(R.anim.slide_right_in, R.anim.silde_right_out);
        layout_2 = ((SwitchLinearLayout) findViewById(R.id.rootView));
        bt1 = ((Button) findViewById(R.id.bt1));
        bt2 = ((Button) findViewById(R.id.bt2));
        bt3 = ((Button) findViewById(R.id.bt3));
        bt4 = ((Button) findViewById(R.id.bt4));
        ra1 = ((RadioButton) findViewById(R.id.ra1));
        ra2 = ((RadioButton) findViewById(R.id.ra2));
        // bt3 receives only the text color; bt1 gets the solid background and bt2 the stroked one.
        bt1.setTextColor(ThemeUtil.getPressedTextStateSelectDrawable(this));
        bt2.setTextColor(ThemeUtil.getPressedTextStateSelectDrawable(this));
        bt3.setTextColor(ThemeUtil.getPressedTextStateSelectDrawable(this));
        bt1.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
        bt2.setBackgroundDrawable(ThemeUtil.getButtonStrokeSelectDrawable(this));

        ra2.setTextColor(ThemeUtil.getCheckTextStateSelectDrawable(this));
        ra1.setTextColor(ThemeUtil.getCheckTextStateSelectDrawable(this));



          bt4.setOnClickListener(new View.OnClickListener() {
              // Handles bt4 from the layout.
              @Override
              public void onClick(View v) {
                  // Whatever StatusBarTool reports, the opposite value is written to the
                  // isLoginByTeacher key.
                  if(StatusBarTool.isLoginByTeacher(StyleTestActivty.this)){
                      SharedPreferences sp = getSharedPreferences("dy_user", MODE_PRIVATE);
                      SharedPreferences.Editor editor = sp.edit();
                      editor.putBoolean("isLoginByTeacher",false);
                      // commit writes synchronously, so the new value is stored before the
                      // replacement activity starts below.
                      editor.commit();
                  }else {
                      SharedPreferences sp = getSharedPreferences("dy_user", MODE_PRIVATE);
                      SharedPreferences.Editor editor = sp.edit();
                      editor.putBoolean("isLoginByTeacher",true);
                      editor.commit();
                  }
                  // The old instance closes and a fresh one builds its views again in onCreate.
                  finish();
                  startActivity(new Intent(StyleTestActivty.this,StyleTestActivty.class));
              }
          });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the slide animation to the transition that moves this screen out, including the
        // restart from bt4.
        overridePendingTransition(R.anim.slide_right_in, R.anim.silde_right_out);
    }
}
