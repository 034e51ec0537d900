/*
 * Event reporting the progress or outcome of downloading plans for one plan identifier. Three
 * constructors build a full result, a finished failure carrying a string resource, and an
 * unfinished in-progress notice.
 */
package cz.ixroza.cycleplanner.messages;

import android.support.annotation.StringRes;

import cz.ixroza.cycleplanner.api.backend.WrappedPlans;

public class DownloadMessage {

    public final String planIdentifier;

    public final Long responseId;

    private final boolean finished;

    /**
     * Zero means no error; hasError and isSuccessful both rely on that.
     */
    @StringRes
    public final int errorMessage;

    public final WrappedPlans plans;

    public DownloadMessage(String planIdentifier, boolean finished, Long responseId, @StringRes int errorMessage, WrappedPlans plans) {
        this.planIdentifier = planIdentifier;
        this.responseId = responseId;
        this.finished = finished;
        this.errorMessage = errorMessage;
        this.plans = plans;
    }

    /**
     * Failure form: finished, but with no response id or plans, so isSuccessful() is always false
     * here.
     */
    public DownloadMessage(String planIdentifier, @StringRes int errorMessage) {
        this.planIdentifier = planIdentifier;
        this.responseId = null;
        this.finished = true;
        this.errorMessage = errorMessage;
        this.plans = null;
    }

    /**
     * In-progress form: not finished and no error, so isFinished, isSuccessful and hasError all
     * return false.
     */
    public DownloadMessage(String planIdentifier) {
        this.planIdentifier = planIdentifier;
        this.responseId = null;
        this.finished = false;
        this.errorMessage = 0;
        this.plans = null;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccessful() {
        // All three must hold; a finished message with a response id but a nonzero error resource
        // still gives false. Plans are not checked, so a successful message may still have
        // hasPlans() false.
        return finished && responseId != null && errorMessage == 0;
    }

    public boolean hasError() { return (errorMessage != 0); }

    public boolean hasPlans() {
        return (plans != null);
    }

    @Override
    public String toString() {
        return "DownloadMessage{" +
                "planIdentifier='" + planIdentifier + '\'' +
                ", responseId=" + responseId +
                ", finished=" + finished +
                ", errorMessage='" + errorMessage + '\'' +
                ", plans=" + plans +
                '}';
    }
}
