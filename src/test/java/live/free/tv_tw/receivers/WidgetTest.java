/*
 * Adds a widget through Robolectric's AppWidgetManager shadow, which runs MyAppWidgetProvider's
 * update for layout_appwidget. It then clicks the view with id iv and checks that the next started
 * activity is MainPage.
 */
package live.free.tv_tw.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.classes.MyAppWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void updateSetsTheLayoutAndATapOpensMainPage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The host adds the widget: onUpdate builds its views.
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.layout_appwidget);
        View view = widgets.getViewFor(id);
        // The click fires the pending intent the provider attached to iv; Robolectric records the
        // activity it starts, and getNextStartedActivity returns it.
        view.findViewById(R.id.iv).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), started.getComponent().getClassName());
    }
}
