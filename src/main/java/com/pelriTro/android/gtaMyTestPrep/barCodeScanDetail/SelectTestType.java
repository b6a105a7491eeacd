/*
 * Lets the user choose between an offline test, opened in WebLinkNew after an optional time
 * prompt, and an online test driven by the JSON in the TypeOneArr extra. The loginUrl and rUrl
 * extras read in onCreate are the inputs for both web links. The Submit path decodes rUrl, inserts
 * the entered time into both its plain query and its encrypted JSONParameters, re-encodes
 * everything and appends it to loginUrl. Skip appends rUrl to loginUrl unchanged. Both offline
 * paths pass is_omr and type_one through and finish this activity once the web screen starts.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTestType extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    CardView offlineTestLayer;
    CardView onlineTestLayer;

    JSONObject typeOneJson;
    String loginUrl;
    String baseUrl;
    /**
     * Set by the dialog buttons just before it is put into the intent.
     */
    String testLink;

    /**
     * Builds and shows a dialog from ques_num_layout; each button launches WebLinkNew itself, so
     * nothing is returned to the caller.
     */
    public void showTimeDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ques_num_layout, viewGroup, false);
        Button submit = (Button) dialogView.findViewById(R.id.btn_submit);
        Button skip = dialogView.findViewById(R.id.skip);

        final EditText timeEditText = dialogView.findViewById(R.id.et_time);

        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and values of 0 or less show a toast and leave the dialog open.
                if (!timeEditText.getText().toString().isEmpty()) {
                    if (Integer.parseInt(timeEditText.getText().toString()) > 0) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", getIntent().getStringExtra("rUrl"));

                        // Reads rUrl from the intent again rather than using baseUrl, which
                        // already has "&time=" appended.
                        String rurl = CommonUtil.base64Convert(getIntent().getStringExtra("rUrl"), false);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", rurl);
                        // Assumes the converted rUrl contains "JSONParameters=". If it does not,
                        // the split gives one element and urlParts[1] throws
                        // ArrayIndexOutOfBoundsException.
                        String[] urlParts = rurl.split("JSONParameters=");

                        String encodedText = urlParts[1];
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", encodedText);
                        // The parameter block is base64-decoded and then decrypted, so the time
                        // can be added to the plain text before it is encrypted and encoded again.
                        String decodedText = CommonUtil.decryptValue(CommonUtil.base64Convert(encodedText, false));
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", decodedText);

                        // The time goes into two places: here "&time=" is appended to the
                        // decrypted parameters, and the next statement inserts "time=" into the
                        // plain part in front of JSONParameters. For example, a plain part
                        // "a?x=1&" with 30 entered becomes "a?x=1&time=30&JSONParameters="
                        // followed by the re-encoded block.
                        decodedText = decodedText + "&time=" + timeEditText.getText().toString().trim();
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", decodedText);

                        //put time to jsonparameters
                        String encodedParams = urlParts[0] + "time=" + timeEditText.getText().toString().trim() + "&JSONParameters=" + CommonUtil.base64Convert(CommonUtil.encryptValue(decodedText), true);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", encodedParams);

                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", encodedParams);

                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1", CommonUtil.base64Convert(encodedParams, true));
                        // The whole rebuilt query is encoded once more before being joined to
                        // loginUrl.
                        testLink = loginUrl + CommonUtil.base64Convert(encodedParams, true);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Link1f", testLink);

                        Intent intent = new Intent(SelectTestType.this, WebLinkNew.class);
                        intent.putExtra("link", testLink);
                        intent.putExtra("is_omr", getIntent().getStringExtra("is_omr"));
                        intent.putExtra("is_header", 1);
                        intent.putExtra("type_one", getIntent().getStringExtra("type_one"));
                        // The dialog is dismissed before finish so its window does not outlive the
                        // activity.
                        alertDialog.dismiss();
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SelectTestType.this, "Please enter a valid time", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SelectTestType.this, "Please enter the time", Toast.LENGTH_SHORT).show();
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip sends no time: both branches below build the link from the raw loginUrl and
                // rUrl extras with no conversion, and launch WebLinkNew with the same extras
                // whether is_omr is "1" or not.
                testLink = loginUrl + CommonUtil.base64Convert(baseUrl, true);
                if (getIntent().getStringExtra("is_omr").equals("1")) {
                    Intent intent = new Intent(SelectTestType.this, WebLinkNew.class);
                    testLink = getIntent().getStringExtra("loginUrl") + getIntent().getStringExtra("rUrl");
                    intent.putExtra("link", testLink);
                    intent.putExtra("is_header", 1);
                    intent.putExtra("is_omr", getIntent().getStringExtra("is_omr"));
                    intent.putExtra("type_one", getIntent().getStringExtra("type_one"));
                    alertDialog.dismiss();

                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SelectTestType.this, WebLinkNew.class);
                    testLink = getIntent().getStringExtra("loginUrl") + getIntent().getStringExtra("rUrl");
                    intent.putExtra("link", testLink);
                    intent.putExtra("is_header", 1);
                    intent.putExtra("is_omr", getIntent().getStringExtra("is_omr"));
                    intent.putExtra("type_one", getIntent().getStringExtra("type_one"));
                    alertDialog.dismiss();

                    startActivity(intent);
                    finish();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offline_test_layer:
                // Offline tests always go through the time dialog.
                showTimeDialog(this);
                break;
            case R.id.online_test_layer:
                try {
                    // TypeOneArr is parsed on each click; a missing key or malformed JSON ends in
                    // the catch below, and nothing is launched.
                    typeOneJson = new JSONObject(getIntent().getStringExtra("TypeOneArr"));
                    if (typeOneJson.getInt("handle") == 1) {
                        // With handle 1, only a ttakenid of 0 or less starts TestInfo; a positive
                        // value leaves the user on this screen with no action.
                        if (typeOneJson.getInt("ttakenid") <= 0) {

                            Intent intent = new Intent(SelectTestType.this, TestInfo.class);
                            intent.putExtra("test_id", typeOneJson.getString("testid"));
                            intent.putExtra("lang", 1);
                            intent.putExtra("isMock", typeOneJson.getString("isMock"));
                            intent.putExtra("main_cat_id", typeOneJson.getString("category_id"));
                            intent.putExtra("no_entry_in_database", true);
                            intent.putExtra("main_cat_name", typeOneJson.getString("cat_name"));
                            startActivity(intent);
                            finish();

                        }
                    } else {
                        // Any other handle value opens the analysis link, defaulting to an empty
                        // link and is_header 0 when those keys are absent; this activity is not
                        // finished, so back returns here.
                        Intent intent = new Intent(SelectTestType.this, WebLinkNew.class);
                        intent.putExtra("header_text", typeOneJson.getString("s_name"));
                        intent.putExtra("link", typeOneJson.has("analysis_link") ? typeOneJson.getString("analysis_link") : "");
                        intent.putExtra("is_header", typeOneJson.has("is_header") ? typeOneJson.getInt("is_header") : 0);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_test_type);
        toolbar = findViewById(R.id.toolbar);
        onlineTestLayer = findViewById(R.id.online_test_layer);
        offlineTestLayer = findViewById(R.id.offline_test_layer);
        // Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select Test ");

        onlineTestLayer.setOnClickListener(this);
        offlineTestLayer.setOnClickListener(this);
        loginUrl = getIntent().getStringExtra("loginUrl");
        baseUrl = getIntent().getStringExtra("rUrl");
        // baseUrl keeps the decoded rUrl with "&time=" appended, ready for a value to follow.
        baseUrl = CommonUtil.base64Convert(baseUrl, false) + "&time=";


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean consumued = false;
        if (id == android.R.id.home) {
            // Home acts as back and also hides any open soft keyboard before the event is reported
            // as consumed.
            onBackPressed();
            CommonUtil.hideKeyboard(SelectTestType.this);
            consumued = true;
        }

        // Test for consumation
        if (consumued) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
