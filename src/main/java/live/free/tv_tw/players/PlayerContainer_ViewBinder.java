/*
 * Butter Knife entry point that casts the target to PlayerContainer and passes it, with the finder
 * and source, to the generated PlayerContainer_ViewBinding it returns.
 */
package live.free.tv_tw.players;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayerContainer_ViewBinder implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if the target is not a PlayerContainer.
    PlayerContainer container = (PlayerContainer) target;

    return new PlayerContainer_ViewBinding<>(container, finder, source);
  }
}
