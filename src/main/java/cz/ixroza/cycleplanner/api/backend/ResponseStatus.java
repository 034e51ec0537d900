package cz.ixroza.cycleplanner.api.backend;

/**
 * Status of a planning response; only OK carries plans.
 */
public enum ResponseStatus {
    OK,
    ERROR
}
