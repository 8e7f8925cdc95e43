/*
 * Fills the FAQ list when it is built: each entry pairs a title resource with an answer resource,
 * and the FAQ activity is passed in because every item is an inner instance bound to it.
 */
package activities;

import com.fillobotto.parkback.R;

import java.util.ArrayList;

/**
 * The FAQ entries, each a title and an answer string resource.
 */
final class FaqItemLoader extends ArrayList<FaqActivity.FaqItem> {
    FaqItemLoader(FaqActivity activity) {
        // The list keeps insertion order, so the entries stay in the order added here.
        add(activity.new FaqItem(R.string.faq_detection_title, R.string.faq_detection_description));
        add(activity.new FaqItem(R.string.faq_adjust_title, R.string.faq_adjust_description));
        add(activity.new FaqItem(R.string.faq_places_title, R.string.faq_places_description));
        add(activity.new FaqItem(R.string.faq_battery_title, R.string.faq_battery_description));
    }
}
