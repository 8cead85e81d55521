/*
 * Click handler tied to a LogFileLoadFragment and a text view: each click opens a
 * DateTimePickerDialog on the fragment's mainActivity, handing this listener, and so its view, to
 * a new DateChangeListener.
 */
package unnamed;

import android.view.View;

import com.peltafen.widget.ExtendedTextView;

class ConfigValueClickListener implements View.OnClickListener {

    final ExtendedTextView view;
    final LogFileLoadFragment owner;

    ConfigValueClickListener(LogFileLoadFragment o, ExtendedTextView v) {
        owner = o;
        view = v;
    }

    @Override
    public void onClick(View v) {
        new DateTimePickerDialog(owner.mainActivity,
                new DateChangeListener(this)).showDefault();
    }
}
