/*
 * Plain activity with no behaviour of its own beyond inflating the activity_main layout when it is
 * created.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriTro.android.gtaMyTestPrep.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
