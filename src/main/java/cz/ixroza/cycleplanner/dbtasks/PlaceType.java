/*
 * Selects which table's column layout ORMTools.loadPlace reads a row with.
 */
package cz.ixroza.cycleplanner.dbtasks;

public enum PlaceType {
    SAVED, HISTORY;
}
