package cz.ixroza.cycleplanner.location.tools;

/**
 * Runtime exceptions thrown when the Navigation service is
 * destroyed inadvertently whilst still required by application.
 */
public class NavigationServiceRestartError extends RuntimeException{
    /**
     * Unchecked, so callers need not declare it. The four constructors mirror those of
     * RuntimeException.
     */
    public NavigationServiceRestartError() {
    }

    public NavigationServiceRestartError(String detailMessage) {
        super(detailMessage);
    }

    public NavigationServiceRestartError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NavigationServiceRestartError(Throwable throwable) {
        super(throwable);
    }
}
