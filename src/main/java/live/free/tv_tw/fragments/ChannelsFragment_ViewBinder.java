/*
 * Provides ButterKnife's binder for ChannelsFragment: bind casts the target and returns a
 * ChannelsFragment_ViewBinding built from the given finder and source.
 */
package live.free.tv_tw.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChannelsFragment_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return new live.free.tv_tw.fragments.ChannelsFragment_ViewBinding<>((live.free.tv_tw.fragments.ChannelsFragment) target, finder, source);
  }
}
