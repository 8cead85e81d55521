/*
 * Dialog fragment that lists the commands for a driver step and command type and sends the chosen
 * one through the activity as a DriverCancelMessage. newInstance stores both values in the
 * arguments, onCreate reads them back, and initContent loads the list from
 * MobileOperationCommandTable unless one was already set, sorts it and binds the adapter. Picking
 * the command whose tripId matches the integer resource in onCommandChosen switches the same
 * dialog to a comment editor instead of sending at once; each pick that reaches onCommandChosen is
 * also reported to an optional listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStatus;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.TripData.Status2;

public class CommandListFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    protected MainActivity activity;
    protected ArrayList<TripData> commands;
    protected TripStatus driverStep;
    protected Status2 commandType;
    protected ListView listView;
    protected OnCommandSelectedListener listener;
    protected View listLayout;
    protected View otherItemLayout;
    protected EditText commentField;

    public interface OnCommandSelectedListener {
        void onCommandSelected(TripData command);
    }

    /**
     * Does nothing, not even dismiss, without a connected operator; after that the dialog closes
     * before the network check, so when offline it closes with nothing sent.
     */
    private void dispatchCommand(TripData command) {
        if (!activity.hasConnectedOperator()) {
            return;
        }

        dismiss();
        if (DriverStateStore.isNetworkConnected()) {
            DriverCancelMessage message = buildMessage(command);
            activity.sendMessage(message);
        }
    }

    final void sendWithComment(TripData command) {
        String text = commentField.getText().toString().trim();
        // Empty or whitespace-only text shows a toast and keeps the editor open for another try.
        if (text.isEmpty()) {
            Toaster.show(activity, R.string.OtherCommand_note_empty_alert);
            return;
        }

        command.driverNote = text;
        if (DriverStateStore.isNetworkConnected()) {
            // Built from the trip id alone with the typed note as reason, unlike buildMessage,
            // which passes the whole command.
            DriverCancelMessage message = new DriverCancelMessage(requestId(), command.tripId,
                    AppConfig.getInstance().lastLatLng);
            message.reason = command.driverNote;
            activity.sendMessage(message);
        }
        dismiss();
    }

    private void editComment(TripData command) {
        showCommentEditor();
        commentField.setText(command.passengerName);
        // Setting the click listener again on each edit replaces the previous one, so the send
        // button always targets the last command chosen.
        mView.findViewById(R.id.OtherCommand_sent_btn)
                .setOnClickListener(v -> sendWithComment(command));
    }

    private void bindCommentViews(View root) {
        otherItemLayout = root.findViewById(R.id.other_command_other_item);
        commentField = (EditText) root.findViewById(R.id.OtherCommand_comment);
        root.findViewById(R.id.OtherCommand_cancel_btn).setOnClickListener(v -> {
            UiUtils.hideSoftKeyboard(activity);
            showCommandList();
        });
    }

    protected void onCommandChosen(TripData command) {
        // The listener below is told in both branches, even when only the editor opened or
        // dispatchCommand returned early without sending.
        if (command.tripId == activity.getIntegerRes(R.integer.ReceivedFragment_OTHER_CANCEL_COMNAMD_ID)) {
            editComment(command);
        } else {
            dispatchCommand(command);
        }

        if (listener != null) {
            listener.onCommandSelected(command);
        }
    }

    @Override
    public void initContent(View conentView) {
        // The host must be a MainActivity, and activity stays null until this runs, so the click
        // handlers depend on it.
        activity = (MainActivity) getActivity();
        if (commands == null) {
            commands = MobileOperationCommandTable.queryListByWorkflowSourceAndShow(activity, driverStep, commandType,
                    ((TripData.Role) null).DRIVER);
        }

        listView = (ListView) conentView.findViewById(R.id.CommandLayoutDialog_listview);
        listView.setOnItemClickListener(this);
        // Sorts the list in place by ascending zoneId, e.g. zones 3, 1, 2 become 1, 2, 3, so a
        // list set before this call is reordered too.
        Collections.sort(commands, (o1, o2) -> o1.zoneId - o2.zoneId);
        listView.setAdapter(new CommandListAdapter(activity, commands, driverStep));

        conentView.findViewById(R.id.CommandLayoutDialog_back_btn).setOnClickListener(v -> onBackPressed());
        listLayout = conentView.findViewById(R.id.list_command_layout);
        bindCommentViews(conentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by buildArguments, so the fragment needs arguments from
        // newInstance or buildArguments before onCreate.
        driverStep = (TripStatus) getArguments().get("DriverStep");
        commandType = (Status2) getArguments().get("CommandType");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        if (!activity.hasConnectedOperator()) {
            return;
        }

        TripData command = (TripData) parent.getItemAtPosition(position);
        // Seeds driverNote with passengerName before either path runs; sendWithComment overwrites
        // it with the typed text.
        command.driverNote = command.passengerName;
        onCommandChosen(command);
    }

    /**
     * This and showCommentEditor toggle the same two layouts so exactly one is visible.
     */
    public void showCommandList() {
        listLayout.setVisibility(View.VISIBLE);
        otherItemLayout.setVisibility(View.GONE);
    }

    public void showCommentEditor() {
        listLayout.setVisibility(View.GONE);
        otherItemLayout.setVisibility(View.VISIBLE);
    }

    public static CommandListFragment newInstance(@StringRes int titleRes, TripStatus driverStep, Status2 commandType) {
        CommandListFragment fragment = new CommandListFragment();
        fragment.setArguments(buildArguments(titleRes, R.layout.command_layout, driverStep, commandType));
        return fragment;
    }

    protected static Bundle buildArguments(@StringRes int titleRes, @LayoutRes int mainLayout, TripStatus driverStep,
            Status2 commandType) {
        Bundle bundle = BaseDialogFragment.createDefaultArgs(titleRes, R.layout.command_layout);
        bundle.putSerializable("DriverStep", driverStep);
        bundle.putSerializable("CommandType", commandType);
        return bundle;
    }

    public DriverCancelMessage buildMessage(TripData command) {
        return new DriverCancelMessage(requestId(), command, AppConfig.getInstance().lastLatLng);
    }

    /** The trip a command is about (a cancel on the way); while waiting there is none, and the driver's id stands. */
    private String requestId() {
        DriverState trip = activity.getTrip();
        return trip != null && trip.tripId != null ? trip.tripId
                : String.valueOf(activity.getDriverUser().operatorInfo.driverId);
    }

    public void setListener(OnCommandSelectedListener listener) {
        this.listener = listener;
    }
}
