/*
 * Creates and returns a YoursFragment_ViewBinding for the given fragment, finder and source, which
 * serves as the Unbinder.
 */
package live.free.tv_tw.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class YoursFragment_ViewBinder implements ViewBinder<YoursFragment> {
  @Override
  public Unbinder bind(Finder finder, YoursFragment target, Object source) {
    return new YoursFragment_ViewBinding<YoursFragment>(target, finder, source);
  }
}
