/*
 * Displays the save_success layout as a screen of its own, with no data, listeners or returned
 * result.
 */
package com.brilezo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Save_Success extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_success);
    }
}
