/*
 * Holds a batch's list of log requests; the constructor keeps the given reference, so the list
 * stays shared with whoever passed it in.
 */
package app.model;

import java.util.List;

final class RequestBatchValue extends RequestBatch {

    private final List<LogRequest> requests;

    RequestBatchValue(List<LogRequest> requests) {
        this.requests = requests;
    }

    @Override
    public List<LogRequest> getRequests() {
        return requests;
    }
}
