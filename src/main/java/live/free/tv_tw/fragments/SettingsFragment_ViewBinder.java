/*
 * Butter Knife binder for SettingsFragment: each bind call returns a new
 * SettingsFragment_ViewBinding built from the target, the finder and the source.
 */
package live.free.tv_tw.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsFragment_ViewBinder implements ViewBinder<SettingsFragment> {
	public SettingsFragment_ViewBinder() {
	}

	@Override
    public final Unbinder bind(Finder finder, SettingsFragment target, Object source) {
        return new SettingsFragment_ViewBinding<>(target, finder, source);
    }
}
