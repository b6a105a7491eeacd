package app.model;

import java.util.List;

public abstract class RequestBatch {

    public abstract List<LogRequest> getRequests();

    public static RequestBatch create(List<LogRequest> requests) {
        return new RequestBatchValue(requests);
    }

    /**
     * Each call configures a fresh builder with RequestBatchEncoder.CONFIG and the flag true.
     */
    public static xc.a_2 createEncoder() {
        return new zc.d_2()
                .g(RequestBatchEncoder.CONFIG)
                .h(true)
                .f();
    }

}
