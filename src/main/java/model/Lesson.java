/*
 * Stores one test of a topic as mutable fields reached through getters and setters, with no logic
 * in between. Most fields reuse names that do not match their contents, so readers must go by
 * which value each setter is given, not by the accessor name. Strings mostly start empty and ints
 * start at 0.
 */
package model;

/**
 * One test of a topic (adapter3.TopicAdapter, TestListAdapter), stored in reused fields: test id (lessonCode),
 * name (lessonTitle), question count (author), time in seconds (summary), marks (imageUrl), ttaken id
 * (description, "0" = not taken), category id (videoUrl), language (version), handle (durationSeconds, 0 = web
 * test), analysis link (notes), is_header (rating), isMock (sortOrder), attempted (viewCount), category name
 * (audioUrl), section count (position) and start date (category).
 */
public class Lesson {
    private String lessonCode = "";
    private String lessonTitle = "";
    private String author = "";
    /**
     * Starts at "0", the time in seconds, and description also starts at "0", the not-taken value.
     * A fresh Lesson therefore reads as an untaken test with zero time.
     */
    private String summary = "0";
    private String imageUrl = "";
    private String description = "0";
    private String videoUrl = "";
    /**
     * Holds the language as an int, so an unset Lesson reads language 0.
     */
    private int version;
    /**
     * Holds the handle, not a duration. Its default of 0 is the web-test value, so a Lesson whose
     * handle was never set reads as a web test.
     */
    private int durationSeconds;
    private String notes = "";
    private int rating;
    private int sortOrder;
    private int viewCount;
    private String audioUrl = "";
    /**
     * Holds the section count, which reads 0 until set.
     */
    private int position;
    /**
     * Holds the start date text, not a category. The category name lives in audioUrl and the
     * category id in videoUrl.
     */
    private String category = "";

    public String getLessonCode() {
        return lessonCode;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
