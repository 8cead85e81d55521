package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Expands an acronym of InputPanel's list into its full words once a space follows it, so the
 * text that is spoken holds the words and not the short form.
 */
class InputChangeWatcher implements TextWatcher {
    final InputPanel owner;
    private boolean replacing;

    InputChangeWatcher(InputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int end = s.length() - 1;
        if (replacing || owner.configValues == null || end < 1 || s.charAt(end) != ' ') {
            return;
        }
        int begin = end;
        while (begin > 0 && s.charAt(begin - 1) != ' ') {
            begin--;
        }
        String word = s.subSequence(begin, end).toString();
        for (AcronymEntry entry : owner.configValues) {
            if (word.length() > 0 && word.equals(entry.shortWord) && entry.fullWord != null) {
                // The change this makes comes back here at once; it is not expanded again.
                replacing = true;
                s.replace(begin, end, entry.fullWord);
                replacing = false;
                return;
            }
        }
    }
}
