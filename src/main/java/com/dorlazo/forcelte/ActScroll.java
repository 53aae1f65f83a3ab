package com.dorlazo.forcelte;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Scrollable guide, opened from the main screen.
 */
public class ActScroll extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scroll);
    }
}
