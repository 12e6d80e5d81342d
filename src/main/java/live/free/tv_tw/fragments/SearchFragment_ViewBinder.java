/*
 * Gives ButterKnife a factory for SearchFragment: each bind call creates a
 * SearchFragment_ViewBinding for the given target, finder and source.
 */
package live.free.tv_tw.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchFragment_ViewBinder implements ViewBinder<SearchFragment>
{
	@Override
	public final Unbinder bind(Finder finder, SearchFragment target, Object source)
	{
		return new SearchFragment_ViewBinding<>(target, finder, source);
	}
}
