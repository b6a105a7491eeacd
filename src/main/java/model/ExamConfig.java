/*
 * Carries one row of a test list as flat mutable fields that are written through setters and read
 * back through getters. The only logic is in two setters that turn any object into text. Strings
 * start empty, ints start at 0 and booleans start false, so a row with nothing set reads as
 * blanks, zeros and false. Several setters write into a field with a different name, so a reader
 * must use the getter of the field that was actually written.
 */
package model;

/** One row of the exam-prep test list (Tests, TestListAdapter2), filled from test_list: test id (title, set by setId), test_taken_id (language), name (subtitle), test_type (footer), q_ids (notes), unlocked (weight), total_time (maxScore), isMock (passScore), lang (retakeLimit), date (author), section_cnt (rank), play_as_challange (questionCount), offline_online (itemType, set by setImageUrl), link (iconUrl), button label (slug), challenge_id (summary), attempted (difficulty), num_ques (minScore), handle (timeLimit), is_header (version), analysis_link (instructions); download state in showAnswers (in progress), durationMinutes (percent), published (action shown) and allowSkip (download icon shown). */
public class ExamConfig {
    /**
     * Holds the test id. setId writes it and getTitle reads it back; there is no setTitle.
     */
    private String title = "";
    private String language = "";
    private String subtitle = "";
    private String footer = "";
    private String notes = "";
    private int weight;
    private int maxScore;
    private int passScore;
    private int retakeLimit;
    private String author = "";
    private int rank;
    private int questionCount;
    /**
     * Written only by setImageUrl and read by getItemType, so those two method names refer to the
     * same value.
     */
    private String itemType = "";
    private String iconUrl = "";
    private String slug = "";
    private String summary = "";
    private int difficulty;
    private int minScore;
    private int timeLimit;
    private int version;
    private String instructions = "";
    private boolean published;
    private boolean allowSkip;
    private boolean showAnswers;
    private boolean shuffle;
    private int durationMinutes;

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Plain String setters like this one store their argument unchanged, null included. Only
     * setFooter and setInstructions replace null with "".
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Accepts any object, so a raw parsed value can be passed in directly. null becomes "" and
     * anything else becomes its String.valueOf text; for example, the integer 2 is stored as "2"
     * and Boolean.TRUE as "true". getFooter therefore never returns null.
     */
    public void setFooter(Object footer) {
        this.footer = footer == null ? "" : String.valueOf(footer);
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getPassScore() {
        return passScore;
    }

    public void setPassScore(int passScore) {
        this.passScore = passScore;
    }

    public int getRetakeLimit() {
        return retakeLimit;
    }

    public void setRetakeLimit(int retakeLimit) {
        this.retakeLimit = retakeLimit;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    /**
     * Writes the id into title, not into a separate id field, so setId("42") followed by
     * getTitle() returns "42".
     */
    public void setId(String id) {
        this.title = id;
    }

    /**
     * Stores the offline/online value in itemType; no field here holds an image URL.
     */
    public void setImageUrl(String offlineOnline) {
        this.itemType = offlineOnline;
    }

    public String getItemType() {
        return itemType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getMinScore() {
        return minScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * Uses the same conversion as setFooter. null gives "" and any other value gives its string
     * form, so getInstructions never returns null even when the source value was missing.
     */
    public void setInstructions(Object instructions) {
        this.instructions = instructions == null ? "" : String.valueOf(instructions);
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isShowAnswers() {
        return showAnswers;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }
}
