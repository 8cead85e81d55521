/*
 * Shows a centered dialog with the given title and a set of action buttons, and reports the chosen
 * action to a callback as one of the integer codes declared here. Which of the join, keep, delete
 * and out buttons is visible depends on ChangeFlag bits in the state given to the constructor. Any
 * button press first dismisses the dialog and then calls the callback. The out button reports
 * DELETE instead of OUT when a boolean resource read at construction is true.
 */
package com.peltafen.sdriver.main.wait.node;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.BaseDialog;
import unnamed.ValueConsumer;
import unnamed.ChangeFlag;
import unnamed.ItemListMessage;
import unnamed.LogUtils;

public class NodeActionDialog extends BaseDialog {

    /**
     * Action codes passed to the callback; the out button can send either OUT or DELETE, so a
     * callback may get DELETE even though the delete button is hidden.
     */
    public static final int JOIN = 0x01;
    public static final int KEEP = 0x02;
    public static final int DELETE = 0x03;
    public static final int OUT = 0x04;
    public static final int ON_MAP = 0x05;

    private String title;

    /**
     * Bit set tested with ChangeFlag.hasFlag; it only decides which buttons appear.
     */
    private int state;

    private ValueConsumer<Integer> callback3;
    private MainActivity activity21;
    private ItemListMessage.DependantType nodeType;

    /**
     * Read once in the constructor, so a later change to the resource has no effect on this
     * dialog.
     */
    private final boolean allowLeaveByRemove;

    public NodeActionDialog(MainActivity activity, String title,
                            int state,
                            ItemListMessage.DependantType nodeType,
                            ValueConsumer<Integer> callback) {
        super(activity, R.layout.node_action_dialog, true, Gravity.CENTER);
        this.activity21 = activity;
        this.callback3 = callback;
        this.state = state;
        this.nodeType = nodeType;
        this.title = title;

        allowLeaveByRemove = activity.getBooleanRes(R.bool.ALLOW_LEAVE_BY_REMOVE_NODE);

        LogUtils.logDebug(NodeActionDialog.class.getSimpleName() +
                " - State = " + this.state +
                "; Node type =   " + this.nodeType);
    }

    /**
     * Decides the join button: shown when the state has KEPT or LEAVED set.
     */
    private boolean isKeptOrLeaved() {
        return ChangeFlag.KEPT.hasFlag(state) || ChangeFlag.LEAVED.hasFlag(state);
    }

    /**
     * Decides the keep button: shown when the state has JOINED or ADDED set.
     */
    private boolean isJoinedOrAdded() {
        return ChangeFlag.JOINED.hasFlag(state) || ChangeFlag.ADDED.hasFlag(state);
    }

    /**
     * Decides the out button: shown when any of JOINED, KEPT or ADDED is set, so a state with only
     * LEAVED shows join but not out.
     */
    private boolean canLeave() {
        return ChangeFlag.JOINED.hasFlag(state) || ChangeFlag.KEPT.hasFlag(state)
                || ChangeFlag.ADDED.hasFlag(state);
    }

    private boolean isDeletable() {
        return false;
    }

    @Override
    public void configureDialog(Dialog dialog) {
        final ExtendedTextView header = ((ExtendedTextView) dialog.findViewById(R.id.node_dialog_header));
        header.setText(title);

        List<View> buttonList = new ArrayList<>();

        View joinBtn = dialog.findViewById(R.id.node_dialog_join_node_btn);
        View keepBtn = dialog.findViewById(R.id.node_dialog_keep_node_btn);
        View deleteBtn = dialog.findViewById(R.id.node_dialog_delete_node_btn);
        View outBtn = dialog.findViewById(R.id.node_dialog_out_node_btn);
        // The on-map button is not added to buttonList below, so its visibility stays as the
        // layout defines it.
        View onMapBot = dialog.findViewById(R.id.node_dialog_on_map_btn);

        joinBtn.setOnClickListener(view -> performAction(JOIN));
        keepBtn.setOnClickListener(view -> performAction(KEEP));
        deleteBtn.setOnClickListener(view -> performAction(DELETE));
        // With allowLeaveByRemove true, leaving is reported as DELETE, so the callback handles
        // both buttons the same way.
        outBtn.setOnClickListener(view -> {
            if (allowLeaveByRemove) {
                performAction(DELETE);
            } else {
                performAction(OUT);
            }
        });
        onMapBot.setOnClickListener(view -> performAction(ON_MAP));

        // Each tag holds whether the button is shown for the current state
        joinBtn.setTag(isKeptOrLeaved());
        keepBtn.setTag(isJoinedOrAdded());
        // The delete button is always hidden, whatever the state.
        deleteBtn.setTag(false);
        outBtn.setTag(canLeave());

        buttonList.add(joinBtn);
        buttonList.add(keepBtn);
        buttonList.add(deleteBtn);
        buttonList.add(outBtn);

        // Each tag is an autoboxed Boolean set just above; a button added here without a tag would
        // make the cast fail with a NullPointerException on unboxing.
        for (View button : buttonList) {
            if ((boolean) button.getTag()) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses before calling back; with a null callback the press only closes the dialog.
     */
    private void performAction(int action) {
        this.dismiss();
        if (callback3 != null) {
            callback3.accept(action);
        }
    }

    /**
     * Has source retention, so it leaves no trace at runtime and places no check on the values
     * passed around.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NodeAction {
    }
}
