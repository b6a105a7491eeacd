/*
 * Immutable pair of a clock and a priority-to-value map that forms a scheduler config; the
 * constructor rejects null for either one with a NullPointerException.
 */
package app.scheduling;

import com.google.android.datatransport.Priority;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;
import java.util.Objects;

final class SchedulerConfigValue extends SchedulerConfig {
  private final Clock clock;
  private final Map<Priority, ConfigValue> values;

  SchedulerConfigValue(Clock clock, Map<Priority, ConfigValue> values) {
    Objects.requireNonNull(clock, "Null clock");
    this.clock = clock;
    Objects.requireNonNull(values, "Null values");
    this.values = values;
  }

  @Override
  Clock clock() {
    return clock;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality is checked through the accessors of any SchedulerConfig, so another subclass
    // holding an equal clock and map compares equal.
    if (o instanceof SchedulerConfig) {
      SchedulerConfig that = (SchedulerConfig) o;
      return clock.equals(that.clock()) && values.equals(that.values());
    }
    return false;
  }

  @Override
  Map<Priority, ConfigValue> values() {
    return values;
  }

  @Override
  public int hashCode() {
    // Combines the same two fields that equals compares, so equal configs share a hash.
    return (clock.hashCode() ^ 1000003) * 1000003 ^ values.hashCode();
  }

  @Override
  public String toString() {
    return "SchedulerConfig{clock=" + clock + ", values=" + values + "}";
  }
}
