package com.pelriTro.android.gtaMyTestPrep.classes;

/** The in-app web page (WebLinkNew) for video-frame links ("link", "header_text"). */
public class WebViewClass2 extends WebLinkNew {
}
