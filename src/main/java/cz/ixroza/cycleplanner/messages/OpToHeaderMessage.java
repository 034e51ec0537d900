/*
 * Event mapping an operation id to a header id, both immutable longs.
 */
package cz.ixroza.cycleplanner.messages;

public class OpToHeaderMessage {

    public final long opId;

    public final long headerId;

    public OpToHeaderMessage(long opId, long headerId) {
        this.opId = opId;
        this.headerId = headerId;
    }

}
