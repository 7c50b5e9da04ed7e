/*
 * ButterKnife binding for CreateMessageForm: it fills the text field and layout fields and wires
 * the send and speech buttons to send and callSpeech. unbind undoes all of it, which is why both
 * buttons are kept so their listeners can be removed.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.dobrimir.driver.R;

public class CreateMessageForm_ViewBinding implements Unbinder {
    private CreateMessageForm target;

    private View btnSend;
    private View btnCallSpeech;

    public CreateMessageForm_ViewBinding(CreateMessageForm target) {
        // Views are looked up in the dialog window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public CreateMessageForm_ViewBinding(final CreateMessageForm target, View source) {
        this.target = target;

        // Both lookups throw if the view is missing or of the wrong type, naming the field in the
        // message.
        target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
        target.llBackgroung = Utils.findRequiredViewAsType(source, R.id.createMessageLayout, "field 'llBackgroung'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnSend, "method 'send'");
        btnSend = view;
        // Debouncing keeps a quick double tap from sending the message twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.send();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCallSpeech, "method 'callSpeech'");
        btnCallSpeech = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.callSpeech();
            }
        });
    }

    @Override
    public void unbind() {
        CreateMessageForm target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etMessage = null;
        target.llBackgroung = null;

        // Listeners are removed before the references are dropped, so the buttons no longer call
        // into the form.
        btnSend.setOnClickListener(null);
        btnSend = null;
        btnCallSpeech.setOnClickListener(null);
        btnCallSpeech = null;
    }
}
