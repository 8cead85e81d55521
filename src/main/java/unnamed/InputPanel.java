/*
 * A fragment where the user types text, adds words from a list and has the text spoken through the
 * activity's speaker. The list first shows acronym entries from AcronymDao through
 * ConfigValueAdapter. The load button starts LoadSampleTask, which fetches text lines over HTTP
 * and swaps in a StringAdapter, and that swap changes what a list click does. mainActivity is set
 * in onPreViewReady and read by initViews, the handlers and both adapters, so it has to be set
 * before initViews runs.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InputPanel extends BaseFragment implements BackPressHandler {
    private ListView listView;
    private MainActivity mainActivity;
    List<AcronymEntry> configValues;
    ImageEditTextLayout editLayout;


    private void loadSampleFile(){
        new LoadSampleTask().execute();
    }
    /**
     * The arguments come from createArgumentsWithTitle with a title string and a layout resource.
     */
    static public InputPanel newInstance() {
        InputPanel up = new InputPanel();
        Bundle args = createArgumentsWithTitle(R.string.setting_title , R.layout.setting_text_to_speech_fragment);
        up.setArguments(args);
        return up;
    }

    /**
     * Text that is empty after trimming only shows a prompt. Otherwise speaking needs both the
     * setting flag and the preference.
     */
    final void speakInputText() {
        if (editLayout.getText().trim().isEmpty()) {
            Toaster.show(mainActivity, R.string.setting_text2sp_input_text_confirm);

        } else {
            boolean enableSpeakFunc = SettingManager.getSettingBoolean("ENABLE_SETTING_TEXT_TO_SPEECH");
            // allowSpeakPermis already includes enableSpeakFunc, so the next test fails whenever
            // either value is false, and a permission message is shown.
            boolean allowSpeakPermis = enableSpeakFunc && AppPreferences.isTextToSpeechEnabled();
            if (!enableSpeakFunc || !allowSpeakPermis) {
                Toaster.show(mainActivity, getString(R.string.setting_text2sp_not_allow_permission));
                return;
            }
            // With no speaker, nothing happens and no message appears; if speak returns false, a
            // failure message is shown. The trimmed text is what gets spoken.
            if(mainActivity.getSpeaker() != null && !mainActivity.getSpeaker().speak(editLayout.getText().trim()))
                Toaster.show(mainActivity, getString(R.string.setting_text2sp_convert_text_faild));

        }
    }


    @Override
    public void onPreViewReady(View view) {
        // The cast requires the hosting activity to be a MainActivity; any other activity throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View root) {
        editLayout = root.findViewById(R.id.old_password);
        editLayout.hideValueIcon();
        editLayout.getValueIcon().setOnClickListener(new ClearTextClickListener(this));
        editLayout.addTextWatcher(new InputTextWatcher(this));
        editLayout.addTextWatcher(new InputChangeWatcher(this));
        // The edit text's own background is made transparent.
        editLayout.getEditText().setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.full_transperent));
        listView = root.findViewById(R.id.lst_value);
        // Loading uses mainActivity as context, one more reason onPreViewReady must come first.
        configValues = AcronymDao.loadAcronyms(mainActivity);
        ConfigValueAdapter adapter = new ConfigValueAdapter(mainActivity, configValues);
        listView.setAdapter(adapter);
        // A String item comes from StringAdapter: it replaces the text and is spoken at once. An
        // AcronymEntry item from ConfigValueAdapter only appends a space and its short word.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof String) {
                editLayout.getEditText().setText((String) parent.getItemAtPosition(position));
                speakInputText();

            } else{
                AcronymEntry configValue = (AcronymEntry) parent.getItemAtPosition(position);
                editLayout.getEditText().append(MiscUtil.newBuilder(" ").append(   configValue.shortWord).toString());
                // Moves the cursor to the end of the text after the append.
                editLayout.getEditText().setSelection(editLayout.getText().length());
            }

        });
        // The confirm button speaks the current text.
        root.findViewById(R.id.change_password_confirm).setOnClickListener(view -> speakInputText());
        // The load button replaces the list with lines fetched by LoadSampleTask.
        root.findViewById(R.id.change_password_load_file).setOnClickListener(view -> loadSampleFile());

    }

    @Override
    public void onBackPressed() {
        // Back press asks the activity to show the fragment built by DebugFragment.newInstance.
        mainActivity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
    }


    /**
     * doInBackground fills lines off the UI thread, and onPostExecute reads it on the UI thread
     * once that work has returned. The task uses no parameters.
     */
    class LoadSampleTask extends AsyncTask<String, Void, Void> {
        List<String> lines = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            InputStreamReader is = null;
            BufferedReader br = null;
            try {
                // The file name is the Log_FOLDER string followed by _tts.txt on a fixed host.
                String logFolder = getString(R.string.Log_FOLDER);
                URL url = new URL("http://203.0.113.10:1008/Debug/" + logFolder + "_tts.txt");
                is = new InputStreamReader(url.openStream());
                br = new BufferedReader(is);
                String line;
                while ((line = br.readLine()) != null)
                    lines.add(line);
            } catch (Exception e) {
                // Any failure, network errors included, is only logged; lines keeps whatever was
                // read before it, possibly nothing, and onPostExecute still runs.
                LogUtils.logDebug("Lỗi khi load file dữ liệu mẫu để đọc text: " + e);
            } finally {
                // Closing the BufferedReader also closes the reader it wraps, so the second close
                // repeats the first; errors from closing are ignored.
                try {
                    if (br != null)
                        br.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Even an empty result replaces the acronym list, and clicks then take the String
            // branch of the list handler.
            StringAdapter adapter = new StringAdapter(mainActivity, lines);
            listView.setAdapter(adapter);
        }
    }


    /**
     * Shows each fetched line as plain text in the same item layout, with the value view hidden.
     */
    public class StringAdapter extends BaseAdapter {

        private Activity activity;
        private List<String> items;
        private LayoutInflater inflater;

        public StringAdapter(Activity activity, List<String> items) {
            this.activity = activity;
            this.items = items;
            inflater = this.activity.getLayoutInflater();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Each item view is inflated once, its child views are cached in a ViewHolder kept as
            // the view's tag, and recycled views reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                holder.valueView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = getItem(position);
            holder.nameView.setText(item);
            return convertView;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }


    /**
     * Shows each AcronymEntry with its short word as the name and its full word as the value.
     */
    public class ConfigValueAdapter extends BaseAdapter {

        private Activity activity;
        private List<AcronymEntry> items;
        private LayoutInflater inflater;

        public ConfigValueAdapter(Activity activity, List<AcronymEntry> items) {
            this.activity = activity;
            this.items = items;
            inflater = this.activity.getLayoutInflater();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AcronymEntry getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            AcronymEntry item = getItem(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item.shortWord);
            holder.valueView.setText(item.fullWord);
            return convertView;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }


}
