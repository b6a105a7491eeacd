/*
 * Carries one answer-sheet image record as strings only, and is Serializable so the record can be
 * handed on as one object. The lot id has two names: getLotId and getPaperLotId both read lotId,
 * and setPaperLotId is the only method that writes it. uploadStatus is likewise written by both
 * setUploadStatus and setUploaded, so the later call decides its value. No field has an initial
 * value, so each getter returns null until its setter runs.
 */
package model;

import java.io.Serializable;

/**
 * One answer-sheet image of a subjective test, as stored in the tests_sheet table and handed to
 * the upload service. The paper lot id is the sheet's lot_id.
 */
public class TestSheet implements Serializable {

    private String testId;
    private String userId;
    private String productId;
    private String orderId;
    private String lotId;
    private String sheetNo;
    /**
     * Shared by setUploadStatus and setUploaded; both store the given text unchanged.
     */
    private String uploadStatus;
    private String imagePath;
    private String proceeded;

    public String getTestId() {
        return testId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLotId() {
        return lotId;
    }

    /**
     * Same field as getLotId, so the two always agree.
     */
    public String getPaperLotId() {
        return lotId;
    }

    /**
     * The only writer of lotId, through either getter.
     */
    public void setPaperLotId(String paperLotId) {
        this.lotId = paperLotId;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getProceeded() {
        return proceeded;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setProceeded(String proceeded) {
        this.proceeded = proceeded;
    }

    /** "1" once the sheet is on the server. */
    public void setUploaded(String uploaded) {
        this.uploadStatus = uploaded;
    }
}
