/*
 * Loads one typeface from the app's assets at fonts/CustomFont.otf and applies it to the three
 * text views of its layout.
 */
package com.renladex.bike.ui.temp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renladex.bike.R;

public class TempFontActivity extends AppCompatActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_temp_font);

    TextView textView1 = ((TextView) findViewById(R.id.textView1));
    // Loaded once and shared by all three views instead of being reloaded for each one.
    Typeface typeface =
        Typeface.createFromAsset(getAssets(), "fonts/CustomFont.otf");
    textView1.setTypeface(typeface);

    TextView textView2 = ((TextView) findViewById(R.id.textView2));
    textView2.setTypeface(typeface);

    TextView textView3 = ((TextView) findViewById(R.id.textView3));
    textView3.setTypeface(typeface);
  }
}
