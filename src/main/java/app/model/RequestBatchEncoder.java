/*
 * Registers one object encoder per value class with a Firebase encoder config. A batch writes its
 * request list, each log request writes its seven fields, and client info writes its type and
 * application info. Nested objects such as the request list and client info are handed back to the
 * encoder context. CONFIG is the one shared instance, since the constructor is private.
 */
package app.model;

import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Encoder settings for a RequestBatch: each value class is written as an object with one field per getter.
 */
public final class RequestBatchEncoder implements Configurator {
    public static final Configurator CONFIG = new RequestBatchEncoder();

    private RequestBatchEncoder() {
    }

    @Override
    public void configure(EncoderConfig<?> config) {
        config.registerEncoder(RequestBatchValue.class, (RequestBatchValue batch, ObjectEncoderContext out) ->
                out.add("requests", batch.getRequests()));
        // These string keys are the field names in the encoded output, so renaming one changes the
        // written form.
        config.registerEncoder(LogRequestValue.class, (LogRequestValue request, ObjectEncoderContext out) ->
                out.add("requestTimeMs", request.getRequestTimeMs())
                        .add("eventTimeMs", request.getEventTimeMs())
                        .add("clientInfo", request.getClientInfo())
                        .add("logSource", request.getLogSource())
                        .add("identifier", request.getIdentifier())
                        .add("networkConnectionInfo", request.getNetworkConnectionInfo())
                        .add("logEvents", request.getLogEvents()));
        config.registerEncoder(ClientInfoValue.class, (ClientInfoValue info, ObjectEncoderContext out) ->
                out.add("clientType", info.getClientType())
                        .add("applicationInfo", info.getApplicationInfo()));
    }
}
