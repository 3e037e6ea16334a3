/*
 * A selection toolbar that a screen sets up with setMenu, setCloseDrawable and setTitle, then
 * shows with start. The Callback builds the menu, handles item taps and may refuse closing. start
 * finds the Toolbar in the place view or creates one, applies the stored menu, icon and title, and
 * sets visibility from onCabCreated. The setters store their value and also apply it once a
 * toolbar exists, so they may be called before or after start. restoreState rebuilds a bar from
 * saveState's bundle and calls start again only if it was shown.
 */
package cab;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melmerix.R;

/**
 * A contextual Toolbar shown in the activity's place view (R.id.cabMain) while items are selected:
 * menu, close icon, count title, item clicks and a finish callback, kept across recreation.
 *
 * The place: a FrameLayout with android:id="@+id/cabMain", android:layout_width="match_parent",
 * android:layout_height="wrap_content", android:visibility="gone", laid over the screen's own
 * Toolbar (after it, in the same FrameLayout or AppBarLayout). The bar adds its Toolbar into the
 * FrameLayout once (later bars reuse it) and shows/hides the place. (A Toolbar with that id is
 * also taken as it is.)
 */
public class ContextualActionBar {

    /**
     * onCabCreated returns whether the bar should show, onCabItemClicked whether the tap was
     * handled, and onCabFinished whether the bar may close.
     */
    public interface Callback {
        boolean onCabCreated(ContextualActionBar cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(ContextualActionBar cab);
    }

    private static final String KEY_PLACE = "cab_place";
    private static final String KEY_MENU = "cab_menu";
    private static final String KEY_CLOSE = "cab_close";
    private static final String KEY_TITLE = "cab_title";
    private static final String KEY_ACTIVE = "cab_active";

    private final AppCompatActivity activity;
    private final int placeId;
    /**
     * Zero in menuRes or closeDrawableRes means none: start then skips inflating the menu or
     * setting the icon.
     */
    private int menuRes;
    private int closeDrawableRes;
    private CharSequence title;
    private Callback callback;
    private Toolbar toolbar;
    private View place;
    private boolean active;
    /**
     * Set only while onCabFinished runs, so a finish() reached from inside the callback returns at
     * once instead of recursing.
     */
    private boolean finishing;

    public ContextualActionBar(AppCompatActivity activity, int placeId) {
        this.activity = activity;
        this.placeId = placeId;
    }

    public ContextualActionBar setMenu(int menuRes) {
        this.menuRes = menuRes;
        // Before start there is no toolbar, and start inflates menuRes later. Clearing first keeps
        // the earlier menu's items from being merged with the new ones.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuRes);
        }
        return this;
    }

    public ContextualActionBar setCloseDrawable(int closeDrawableRes) {
        this.closeDrawableRes = closeDrawableRes;
        if (toolbar != null) {
            toolbar.setNavigationIcon(closeDrawableRes);
        }
        return this;
    }

    public ContextualActionBar start(Callback callback) {
        this.callback = callback;
        place = activity.findViewById(placeId);
        // There are three cases: the place is itself a Toolbar, a FrameLayout whose first child an
        // earlier bar added, or an empty FrameLayout that gets a new Toolbar. Because of this,
        // repeated starts on one screen never stack toolbars.
        if (place instanceof Toolbar) {
            toolbar = (Toolbar) place;
        } else if (((ViewGroup) place).getChildCount() > 0) {
            toolbar = (Toolbar) ((ViewGroup) place).getChildAt(0);
        } else {
            toolbar = new Toolbar(activity);
            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            toolbar.setTitleTextColor(Color.WHITE);
            ((ViewGroup) place).addView(toolbar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A reused toolbar still holds the last bar's items, so they are cleared before the stored
        // menu is inflated.
        toolbar.getMenu().clear();
        if (menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }
        if (closeDrawableRes != 0) {
            toolbar.setNavigationIcon(closeDrawableRes);
        }
        // The listeners are replaced on every start, so taps on a shared toolbar reach only the
        // latest bar's callback.
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setOnMenuItemClickListener(item -> callback != null && callback.onCabItemClicked(item));
        toolbar.setTitle(title);
        // With no callback the bar shows. Otherwise onCabCreated decides, and false leaves the
        // place gone and isActive false.
        active = callback == null || callback.onCabCreated(this, toolbar.getMenu());
        place.setVisibility(active ? View.VISIBLE : View.GONE);
        return this;
    }

    public ContextualActionBar setTitle(int titleRes, Object... args) {
        // getString formats the resource with args, and the formatted text, not the resource id,
        // is what is kept and saved.
        return setTitle(activity.getString(titleRes, args));
    }

    private ContextualActionBar setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /** Closes the bar unless the callback's onCabFinished says no. */
    public void finish() {
        // Closing a bar that is not shown does nothing, and so does a nested call made during
        // onCabFinished.
        if (!active || finishing) {
            return;
        }
        finishing = true;
        // If the callback returns false, the bar stays shown and active.
        boolean close = callback == null || callback.onCabFinished(this);
        finishing = false;
        if (close) {
            active = false;
            place.setVisibility(View.GONE);
        }
    }

    public void saveState(Bundle out) {
        out.putInt(KEY_PLACE, placeId);
        out.putInt(KEY_MENU, menuRes);
        out.putInt(KEY_CLOSE, closeDrawableRes);
        out.putCharSequence(KEY_TITLE, title);
        out.putBoolean(KEY_ACTIVE, active);
    }

    /** The bar saved in the bundle, started again with the callback if it was shown; else null. */
    public static ContextualActionBar restoreState(Bundle in, AppCompatActivity activity, Callback callback) {
        // A bundle without the place key yields null, so a caller can tell there is no bar to
        // restore.
        if (in == null || !in.containsKey(KEY_PLACE)) {
            return null;
        }
        ContextualActionBar cab = new ContextualActionBar(activity, in.getInt(KEY_PLACE));
        cab.menuRes = in.getInt(KEY_MENU);
        cab.closeDrawableRes = in.getInt(KEY_CLOSE);
        cab.title = in.getCharSequence(KEY_TITLE);
        // A bar saved as inactive comes back configured but not started, and start must be called
        // on it before it shows.
        if (in.getBoolean(KEY_ACTIVE)) {
            cab.start(callback);
        }
        return cab;
    }
}
