/*
 * Concrete value type behind Event. The constructor rejects a null payload or priority, while the
 * code may be null. equals and hashCode use all three fields, so equal events hash alike.
 */
package app.event;

import com.google.android.datatransport.Priority;

final class EventValue<T> extends Event<T> {

    private final Integer code;
    private final T payload;
    private final Priority priority;

    EventValue(Integer code, T payload, Priority priority) {
        this.code = code;
        // The checks run in order, so a null payload throws before the priority is looked at.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        } else {
            this.payload = payload;
            if (priority == null) {
                throw new NullPointerException("Null priority");
            } else {
                this.priority = priority;
            }
        }
    }

    @Override
    public Integer code() {
        return this.code;
    }

    @Override
    public T payload() {
        return this.payload;
    }

    @Override
    public Priority priority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Event) {
            // Any Event can compare equal, not only an EventValue, because the other side's fields
            // are read through its accessors.
            Event<?> other = (Event) o;

            // A null code matches only another null code.
            if (this.code == null ? other.code() != null : !this.code.equals(other.code())) {
                return false;
            } else if (!this.payload.equals(other.payload())) {
                return false;
            } else if (!this.priority.equals(other.priority())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h1 = 1;
        // Each field is XORed in and then multiplied by 1000003, and a null code adds 0. With code
        // null, h2 is 1000003 after this line and 1000003 * 1000003 after the next multiply,
        // wrapping on int overflow.
        int h2 = h1 * 1000003;
        h2 ^= this.code == null ? 0 : this.code.hashCode();
        h2 *= 1000003;
        h2 ^= this.payload.hashCode();
        h2 *= 1000003;
        h2 ^= this.priority.hashCode();
        return h2;
    }

    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
