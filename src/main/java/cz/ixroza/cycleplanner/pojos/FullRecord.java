/*
 * Holds one stored ride record: ids, the recorded route and its JSON text, origin and destination
 * texts, duration, distance, start and end timestamps and three flags. The record itself exposes
 * only getters, so its fields are filled through the nested Builder. Each Builder setter writes
 * straight into one shared instance and returns the builder for chaining, and build runs
 * computeValues on that instance before returning it.
 */
package cz.ixroza.cycleplanner.pojos;

public class FullRecord {

    private long recordId;
    private long headerId;
    private RecordedRoute record;
    private String recordJson;
    private String origin;
    private String destination;
    private long duration;
    private double distance;
    private long startTimestamp;
    private long endTimestamp;
    private boolean hasDpnk;
    private boolean hasFeedback;
    private boolean hasAutoFeedback;

    /**
     * Invoked by build just before the instance is handed out.
     */
    private void computeValues() {
    }

    public long getRecordId() {
        return recordId;
    }

    public long getHeaderId() {
        return headerId;
    }

    public RecordedRoute getRecord() {
        return record;
    }

    public String getRecordJson() {
        return recordJson;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public long getDuration() {
        return duration;
    }

    public double getDistance() {
        return distance;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public boolean hasDpnk() {
        return hasDpnk;
    }

    public boolean hasFeedback() {
        return hasFeedback;
    }

    public boolean hasAutoFeedback() {
        return hasAutoFeedback;
    }

    @Override
    public String toString() {
        // record is printed through RecordedRoute.toString, which lists every recorded location,
        // so this text grows with the length of the ride.
        return "FullRecord{" +
                "recordId=" + recordId +
                ", headerId=" + headerId +
                ", record=" + record +
                ", recordJson='" + recordJson + '\'' +
                ", origin='" + origin + '\'' +
                ", destination='" + destination + '\'' +
                ", duration=" + duration +
                ", distance=" + distance +
                ", startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                ", hasDpnk=" + hasDpnk +
                ", hasFeedback=" + hasFeedback +
                ", hasAutoFeedback=" + hasAutoFeedback +
                '}';
    }


    /**
     * Fields left unset keep Java defaults: zero for ids, numbers and timestamps, false for the
     * flags and null for references.
     */
    public static class Builder {
        /**
         * The one instance every setter mutates; build returns it without copying, so a setter
         * called after build changes a record already handed out, and a second build returns the
         * same object.
         */
        private FullRecord builded = new FullRecord();

        public Builder setRecordId(long recordId) {
            builded.recordId = recordId;
            return this;
        }

        public Builder setHeaderId(long headerId) {
            builded.headerId = headerId;
            return this;
        }

        public Builder setDuration(long duration) {
            builded.duration = duration;
            return this;
        }

        public Builder setDistance(double distance) {
            builded.distance = distance;
            return this;
        }

        /**
         * Stores the text only; it neither parses it nor touches record, so recordJson and record
         * match only if the caller sets both consistently.
         */
        public Builder setJsonRecord(String json) {
            builded.recordJson = json;
            return this;
        }

        public Builder setRecord(RecordedRoute recordedRoute) {
            builded.record = recordedRoute;
            return this;
        }

        public Builder setStartTimestamp(long timestamp) {
            builded.startTimestamp = timestamp;
            return this;
        }

        public Builder setEndTimestamp(long endTimestamp) {
            builded.endTimestamp = endTimestamp;
            return this;
        }

        public Builder setHasDpnk(boolean hasDpnk) {
            builded.hasDpnk = hasDpnk;
            return this;
        }

        public Builder setHasFeedback(boolean hasFeedback) {
            builded.hasFeedback = hasFeedback;
            return this;
        }

        public Builder setHasAutoFeedback(boolean hasAutoFeedback) {
            builded.hasAutoFeedback = hasAutoFeedback;
            return this;
        }

        public Builder setOrigin(String origin) {
            builded.origin = origin;
            return this;
        }

        public Builder setDestination(String destination) {
            builded.destination = destination;
            return this;
        }

        /**
         * computeValues must run before the instance leaves the builder.
         */
        public FullRecord build() {
            builded.computeValues();
            return builded;
        }


    }
}
