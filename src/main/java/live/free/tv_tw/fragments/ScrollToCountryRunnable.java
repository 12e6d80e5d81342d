/*
 * Smoothly scrolls the settings fragment's scroll view so the country button ends 100 pixels below
 * the top edge; the fragment's views must already be bound when it runs.
 */
package live.free.tv_tw.fragments;

public final class ScrollToCountryRunnable implements Runnable {
    final SettingsFragment fragment;

    public ScrollToCountryRunnable(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void run() {
        fragment.mScrollView.smoothScrollTo(0, fragment.mSelectCountryButton.getTop() - 100);
    }
}
