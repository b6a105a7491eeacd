package com.pelriTro.android.gtaMyTestPrep.classes;

import android.os.Bundle;

/** The in-app web page (WebLinkNew) for a notification's link, which callers send as "url" with its "title". */
public class NotificationWebView extends WebLinkNew {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("link", getIntent().getStringExtra("url"))
                .putExtra("header_text", getIntent().getStringExtra("title"));
        super.onCreate(savedInstanceState);
    }
}
