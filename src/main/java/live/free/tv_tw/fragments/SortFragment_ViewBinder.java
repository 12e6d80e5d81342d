/*
 * Butter Knife binder for SortFragment: each bind call returns a new SortFragment_ViewBinding
 * built from the target, the finder and the source.
 */
package live.free.tv_tw.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SortFragment_ViewBinder implements ViewBinder<SortFragment> {
    public SortFragment_ViewBinder() {
    }

    @Override
    public final Unbinder bind(Finder finder, SortFragment target, Object source) {
		return new SortFragment_ViewBinding<>(target, finder, source);
    }
}
