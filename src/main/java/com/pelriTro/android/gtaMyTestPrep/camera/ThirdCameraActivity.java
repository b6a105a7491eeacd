/*
 * Activity that only shows the activity_third_camera layout when it is created and has no other
 * behaviour of its own.
 */
package com.pelriTro.android.gtaMyTestPrep.camera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriTro.android.gtaMyTestPrep.R;

public class ThirdCameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_camera);
    }
}
