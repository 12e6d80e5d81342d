/*
 * Lets ButterKnife bind a CreatePostActivity: bind returns a new CreatePostActivity_ViewBinding,
 * which fills the activity's view fields now and clears them on unbind.
 */
package live.free.tv;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreatePostActivity_ViewBinder implements ViewBinder<CreatePostActivity> {
    @Override
    public final Unbinder bind(Finder finder, CreatePostActivity target, Object source) {
        return new CreatePostActivity_ViewBinding<>(target, finder, source);
    }
}
