/*
 * Looks up the web view, toolbar and progress bar of BrowserActivity in an inflated layout and
 * stores them in its fields, which ButterKnife.bind in that activity relies on. Each view is
 * required, so a missing id fails at bind time. unbind nulls the three fields and throws if it is
 * called a second time.
 */
package sedi.driverclient.activities.browser_activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class BrowserActivity_ViewBinding implements Unbinder {
    private BrowserActivity target;

    public BrowserActivity_ViewBinding(BrowserActivity target) {
        // Uses the decor view as the root, so setContentView must run first. BrowserActivity binds
        // right after it.
        this(target, target.getWindow().getDecorView());
    }

    public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        BrowserActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that a repeated unbind hits the exception above.
        this.target = null;

        // After this the activity's view fields are null, so code that runs later must check them
        // before use.
        target.webView = null;
        target.toolbar = null;
        target.progressBar = null;
    }
}
