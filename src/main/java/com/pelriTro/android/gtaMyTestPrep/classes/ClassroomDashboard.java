package com.pelriTro.android.gtaMyTestPrep.classes;

import android.os.Bundle;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;

import app.testdata.TestDatabase;

/** The home of a classroom user (user_type 1): the dashboard hub, with its database under the name its callers use. */
public class ClassroomDashboard extends B2bDashboard {
    public static TestDatabase sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = dbHelper;
    }
}
