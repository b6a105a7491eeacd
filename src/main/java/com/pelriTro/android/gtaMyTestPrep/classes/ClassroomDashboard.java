package com.pelriTro.android.gtaMyTestPrep.classes;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;

import app.testdata.TestDatabase;

/** The home of a classroom user (user_type 1): the dashboard hub, with its database under the name its callers use (set where the hub opens). */
public class ClassroomDashboard extends B2bDashboard {
    public static TestDatabase database;
}
