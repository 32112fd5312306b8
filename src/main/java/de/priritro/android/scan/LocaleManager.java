package de.priritro.android.scan;

/**
 * Tells the book search pages apart from other URLs.
 */
final class LocaleManager {

    private LocaleManager() {
    }

    static boolean isBookSearchUrl(String url) {
        return url.startsWith("http://google.com/books") || url.startsWith("http://books.google.");
    }
}
