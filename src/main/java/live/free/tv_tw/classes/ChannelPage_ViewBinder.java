/*
 * Lets ButterKnife bind a ChannelPage: bind casts the target and passes it, with the finder and
 * source, to ChannelPage_ViewBinding.
 */
package live.free.tv_tw.classes;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChannelPage_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        return new ChannelPage_ViewBinding<>((ChannelPage) target, finder, source);
    }
}
