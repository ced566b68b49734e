/*
 * Checks under Robolectric that taking MainActivity from create through resume leaves
 * SuperArrow.getInstance().User() non-null and adds a FloatingButton, hidden as View.GONE, as the
 * last child of the window's decor view.
 */
package vn.ralletix.chiton.volam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixvolio.superarrow.SuperArrow;
import mobi.ixvolio.superarrow.widget.FloatingButton;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startCreatesTheSdkAndAddsTheFloatingButtonHidden() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(SuperArrow.getInstance().User());
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // The button is found by position, so the test holds only while it is added to the decor
        // view after every other child.
        View button = root.getChildAt(root.getChildCount() - 1);
        assertEquals(FloatingButton.class, button.getClass());
        assertEquals(View.GONE, button.getVisibility());
    }
}
