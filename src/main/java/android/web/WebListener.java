package android.web;

/**
 * Marks a screen that shows a web page.
 */
public interface WebListener {
}
