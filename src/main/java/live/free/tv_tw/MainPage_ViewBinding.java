/*
 * Fills MainPage's eleven view fields from source, each by id and expected class, when it is
 * constructed. unbind sets the same eleven fields back to null and forgets the target, so a second
 * unbind throws IllegalStateException. The four tab containers, the badges, the error text and the
 * fragment frame must all be present in MainPage's layout, or construction fails.
 */
package live.free.tv_tw;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * MainPage's view binding (what ButterKnife's processor would generate): finds each @BindView
 * field's view by its id, and clears the fields on unbind.
 */
public class MainPage_ViewBinding<T extends MainPage> implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings are already gone.
     */
    protected T target;

    /**
     * findRequiredViewAsType throws, naming the quoted field, when an id is absent or its view has
     * another class, so each id below must exist in the layout with the class given.
     */
    public MainPage_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.mRootRelativeLayout = finder.findRequiredViewAsType(source, R.id.main_root_rl, "field 'mRootRelativeLayout'", RelativeLayout.class);
        target.mTabShadowFrameLayout = finder.findRequiredViewAsType(source, R.id.main_tab_shadow_fl, "field 'mTabShadowFrameLayout'", FrameLayout.class);
        target.mTabLinearLayout = finder.findRequiredViewAsType(source, R.id.main_tab_ll, "field 'mTabLinearLayout'", LinearLayout.class);
        // Each tab view must be a RelativeLayout under its id; a layout that changes one to
        // another container makes binding throw here.
        target.mTabChannels = finder.findRequiredViewAsType(source, R.id.main_channel_tab_rl, "field 'mTabChannels'", RelativeLayout.class);
        target.mTabDramas = finder.findRequiredViewAsType(source, R.id.main_drama_tab_rl, "field 'mTabDramas'", RelativeLayout.class);
        target.mTabYours = finder.findRequiredViewAsType(source, R.id.main_your_tab_rl, "field 'mTabYours'", RelativeLayout.class);
        target.mTabSettings = finder.findRequiredViewAsType(source, R.id.main_setting_tab_rl, "field 'mTabSettings'", RelativeLayout.class);
        // The two badge views are plain TextViews.
        target.mDramasBadgeTextView = finder.findRequiredViewAsType(source, R.id.main_drama_badge_tv, "field 'mDramasBadgeTextView'", TextView.class);
        target.mSettingsBadgeTextView = finder.findRequiredViewAsType(source, R.id.main_setting_badge_tv, "field 'mSettingsBadgeTextView'", TextView.class);
        target.mErrorTextView = finder.findRequiredViewAsType(source, R.id.main_error_tv, "field 'mErrorTextView'", TextView.class);
        // The fragment frame is typed as FrameLayout, so main_fragment must be one.
        target.mFragmentFrameLayout = finder.findRequiredViewAsType(source, R.id.main_fragment, "field 'mFragmentFrameLayout'", FrameLayout.class);
    }

    /**
     * Clears fields in the same order they were bound; after it, reading any field gives null.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mRootRelativeLayout = null;
        target.mTabShadowFrameLayout = null;
        target.mTabLinearLayout = null;
        target.mTabChannels = null;
        target.mTabDramas = null;
        target.mTabYours = null;
        target.mTabSettings = null;
        target.mDramasBadgeTextView = null;
        target.mSettingsBadgeTextView = null;
        target.mErrorTextView = null;
        target.mFragmentFrameLayout = null;
        // Dropping the target reference lets MainPage be collected even if this binding object is
        // kept.
        this.target = null;
    }
}
