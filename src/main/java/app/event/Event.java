/*
 * Immutable event holding a payload, a data-transport Priority and an optional integer code. The
 * two factories build EventValue instances with a null code and either DEFAULT or VERY_LOW
 * priority.
 */
package app.event;

import com.google.android.datatransport.Priority;

public abstract class Event<T> {
    public abstract T payload();

    public abstract Priority priority();

    public abstract Integer code();

    public static <T> Event<T> withDefaultPriority(T payload) {
        return new EventValue(null, payload, Priority.DEFAULT);
    }

    public static <T> Event<T> withVeryLowPriority(T payload) {
        return new EventValue(null, payload, Priority.VERY_LOW);
    }
}
