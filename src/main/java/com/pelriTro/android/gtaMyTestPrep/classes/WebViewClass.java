package com.pelriTro.android.gtaMyTestPrep.classes;

import android.os.Bundle;

/** The in-app web page (WebLinkNew) for e-book and PDF links, which callers title with "headertitle". */
public class WebViewClass extends WebLinkNew {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("header_text", getIntent().getStringExtra("headertitle"));
        super.onCreate(savedInstanceState);
    }
}
