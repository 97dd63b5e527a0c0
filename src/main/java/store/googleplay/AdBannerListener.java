/*
 * Marker type passed to AdManager's banner calls, which never call it.
 */
package store.googleplay;

public interface AdBannerListener {
}
