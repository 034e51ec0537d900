/*
 * Carries no fields, so nothing from the upload response body is kept.
 */
package cz.ixroza.cycleplanner.api.dpnk;

public class SavedResponse {

}
