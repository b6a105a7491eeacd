/*
 * Holds one dashboard section and its tests as read-only values. The class declares getters only,
 * so each field keeps its initializer unless it is filled by other means. Flags and counts are
 * stored as strings such as "0" or "1", so callers compare text rather than numbers.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One footer section of the dashboard (from the new_dashboard answer): type "1" lists tests, any other type shows
 * a two-line message ("line 1^line 2").
 */
public class AnswerItem {
    private String name = "";
    private String icon = "";
    /**
     * The default is a hex colour string in "#RRGGBB" form, so a section with no colour of its own
     * still has a parseable value.
     */
    private String color = "#3F51B5";
    private String type = "";
    private String message = "";
    /**
     * Starts as an empty list rather than null, so callers can loop over it without a null check,
     * even for a message section that has no tests.
     */
    private List<SectionTest> tests = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public List<SectionTest> getTests() {
        // Returns the stored list itself, not a copy, so any change a caller makes to it changes
        // this section.
        return tests;
    }

    /** One test of a section, with its state for the user (phase, attempt, lock). */
    public static class SectionTest {
        private String testId = "0";
        private String testName = "";
        private String testType = "";
        private String queCount = "0";
        private String duration = "0";
        private String date = "";
        /**
         * The only int field of a test. It reads 0 until filled, while every other flag and count
         * is a string with its own text default.
         */
        private int status;
        private String isLocked = "0";
        private String isSubjective = "0";
        private String phase = "";
        private String ttakenId = "0";
        private String lotId = "0";
        /**
         * Starts at "1", as sectionCount does, unlike isLocked, isSubjective, isHeader and isMock,
         * which start at "0".
         */
        private String handle = "1";
        private String isHeader = "0";
        private String link = "";
        private String mainCatId = "";
        private String mainCatName = "";
        private String isMock = "0";
        private String lang = "0";
        private String sectionCount = "1";

        public String getTestId() {
            return testId;
        }

        public String getTestName() {
            return testName;
        }

        public String getTestType() {
            return testType;
        }

        public String getQueCount() {
            return queCount;
        }

        public String getDuration() {
            return duration;
        }

        public String getDate() {
            return date;
        }

        public int getStatus() {
            return status;
        }

        public String getIsLocked() {
            return isLocked;
        }

        public String getIsSubjective() {
            return isSubjective;
        }

        public String getPhase() {
            return phase;
        }

        public String getTtakenId() {
            return ttakenId;
        }

        public String getLotId() {
            return lotId;
        }

        public String getHandle() {
            return handle;
        }

        public String getIsHeader() {
            return isHeader;
        }

        public String getLink() {
            return link;
        }

        public String getMainCatId() {
            return mainCatId;
        }

        public String getMainCatName() {
            return mainCatName;
        }

        public String getIsMock() {
            return isMock;
        }

        public String getLang() {
            return lang;
        }

        public String getSectionCount() {
            return sectionCount;
        }
    }
}
