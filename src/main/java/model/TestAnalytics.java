/*
 * Carries a subjective test's ids, name and counts as a Serializable bean, which lets it go into
 * the argument bundle. It has no logic. None of the fields has an initial value, so each getter
 * returns null until its setter runs. All six fields are strings, counts included, so callers
 * convert any number themselves.
 */
package model;

import java.io.Serializable;

/** The subjective test that TestPhasesTabs hands its upload tab (argument "data"). */
public class TestAnalytics implements Serializable {
    private String testId;
    private String testName;
    private String downloadCount;
    private String uploadCount;
    private String lotId;
    private String orderId;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setUploadCount(String uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getLotId() {
        return lotId;
    }

    public void setLotId(String lotId) {
        this.lotId = lotId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
