/*
 * Gives Butter Knife a factory that binds a MainPage target by building a MainPage_ViewBinding
 * from the given finder and source.
 */
package live.free.tv_tw;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainPage_ViewBinder implements ViewBinder<MainPage> {
    @Override
    public final Unbinder bind(Finder finder, MainPage target, Object source) {
        return new MainPage_ViewBinding<>(target, finder, source);
    }
}
