// Stand-in for SlimAdapter (not served): chained setters on the views of one row.
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.Typeface;
import android.view.View;

/**
 * Only these setters are declared; SlimAdapter's own IViewInjector also has others, such as
 * longClicked, background and alpha.
 */
public interface IViewInjector<VI extends IViewInjector> {
    <T extends View> T findViewById(int id);

    VI text(int id, int res);

    VI text(int id, CharSequence text);

    VI textColor(int id, int color);

    VI textSize(int id, int sp);

    VI typeface(int id, Typeface typeface);

    VI clicked(int id, View.OnClickListener listener);

    VI image(int id, int res);

    VI visibility(int id, int visibility);

    VI gone(int id);

    VI visible(int id);

    VI invisible(int id);

    VI enable(int id, boolean enable);

    VI checked(int id, boolean checked);

    VI tag(int id, Object tag);

    <V extends View> VI with(int id, Action<V> action);

    interface Action<V extends View> {
        void action(V view);
    }
}
