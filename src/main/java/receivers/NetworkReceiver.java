package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast sent when a submitted test's result has been uploaded and hands its
 * "message" extra (the upload answer) to the screen waiting for the attempt id.
 */
public class NetworkReceiver extends BroadcastReceiver {
    public static final String ACTION = "TEST_UPLOADED";
    private NetworkListener listener;

    public interface NetworkListener {
        void onTtakenIdReceived(String response);
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ACTION.equals(intent.getAction()))
            listener.onTtakenIdReceived(String.valueOf(intent.getStringExtra("message")));
    }
}
