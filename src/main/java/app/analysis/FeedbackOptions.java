/*
 * Builds the fixed feedback choices for three rating tiers. Each call returns a fresh list of Flag
 * items whose level holds the choice id and whose order holds the tier: 5 for top, 4 for good and
 * 3 for average.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

import model.Flag;

public class FeedbackOptions {

    /**
     * Every item starts disabled with the count passed in, which every caller here gives as 0; the
     * id is stored through setLevel.
     */
    private static Flag createItem(int id, String label, int order, int count) {
        Flag flag = new Flag();
        flag.setLevel(id);
        flag.setLabel(label);
        flag.setOrder(order);
        flag.setCount(count);
        flag.setEnabled(false);
        return flag;
    }

    // Top Rated Feedbacks
    public static List<Flag> getTopRatedFeedback() {
        // A new list of new items is built on each call, so callers may change them without
        // affecting later calls.
        List<Flag> topRatedFeedback = new ArrayList<>();
        topRatedFeedback.add(createItem(27, "Great Questions", 5, 0));
        topRatedFeedback.add(createItem(28, "Great Interface", 5, 0));
        topRatedFeedback.add(createItem(29, "Test Relevant for Exam", 5, 0));
        return topRatedFeedback;
    }

    // Good Rated Feedbacks
    public static List<Flag> getGoodRatedFeedback() {
        // Ids 20 to 23, all with order 4.
        List<Flag> goodRatedFeedback = new ArrayList<>();
        goodRatedFeedback.add(createItem(20, "Test Pattern/Question Types need updating", 4, 0));
        goodRatedFeedback.add(createItem(21, "User Interface needs to be more friendly", 4, 0));
        goodRatedFeedback.add(createItem(22, "Question Quality needs improvement", 4, 0));
        goodRatedFeedback.add(createItem(23, "Technical Glitches need to be taken care of", 4, 0));
        return goodRatedFeedback;
    }

    // Average Rated Feedbacks
    public static List<Flag> getAverageRatedFeedback() {
        // Ids 12 to 15, all with order 3; the three tiers use ranges of ids that do not overlap.
        List<Flag> averageRatedFeedback = new ArrayList<>();
        averageRatedFeedback.add(createItem(12, "Irrelevant Test Pattern/Question Type", 3, 0));
        averageRatedFeedback.add(createItem(13, "User Interface Not Friendly", 3, 0));
        averageRatedFeedback.add(createItem(14, "Errors in Questions", 3, 0));
        averageRatedFeedback.add(createItem(15, "Technical Issues", 3, 0));
        return averageRatedFeedback;
    }

}
