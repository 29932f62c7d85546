/*
 * Two-value enum that tells films apart from series.
 */
package app.ui;

public enum MediaType {
    MOVIE,
    SERIES
}
