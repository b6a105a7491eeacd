/*
 * Wraps a list of log requests as a batch and builds the JSON encoder for it, configured by
 * RequestBatchEncoder.CONFIG.
 */
package app.model;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

public abstract class RequestBatch {

    public abstract List<LogRequest> getRequests();

    public static RequestBatch create(List<LogRequest> requests) {
        return new RequestBatchValue(requests);
    }

    public static DataEncoder createEncoder() {
        // Null values are left out of the encoded JSON.
        return new JsonDataEncoderBuilder()
                .configureWith(RequestBatchEncoder.CONFIG)
                .ignoreNullValues(true)
                .build();
    }

}
