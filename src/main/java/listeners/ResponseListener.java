package listeners;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

/** Callback for the app's web-service calls (ServiceRequestTask, VolleyGetTask, FileUploadTask, CommonUtil). */
public interface ResponseListener {
    void onResponse(String response, CommonUtil.RequestType type, boolean succeeded);
}
