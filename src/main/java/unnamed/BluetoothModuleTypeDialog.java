/*
 * Shows every BluetoothModuleType as a radio-style row and lets the user pick one, reporting the
 * pick to a listener when OK is pressed. configureDialog seeds selectedType from currentType,
 * finds the row container and builds the rows. A row click unchecks every row, checks itself and
 * records its type in selectedType, which OK later passes to the listener. Cancel only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothModuleTypeDialog extends ContentDialog {
	
	public interface OnTypeSelectedListener {
		void onTypeSelected(BluetoothModuleType type);
	}
	
	private class TypeItemView extends RelativeLayout {
		private ImageView icon;
		private ExtendedTextView title;
		private ExtendedTextView desc;
		
		/**
		 * Mirrors the radio icon shown; setChecked is the only writer.
		 */
		private boolean selected = false;
				
		public TypeItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initViews();
		}
		
		public TypeItemView(Context context, @Nullable AttributeSet attrs) {
			super(context, attrs);
			initViews();
		}
		
		public TypeItemView(Context context) {
			super(context);
			initViews();
		}
		
		private void initViews() {
			LayoutInflater.from(getContext()).inflate(R.layout.setting_choice_bluetooth_type_item, this);
			
			icon = (ImageView) findViewById(R.id.choice_blt_module_type_icon_choice);
			title = (ExtendedTextView) findViewById(R.id.choice_blt_module_type_title);
			desc = (ExtendedTextView) findViewById(R.id.choice_blt_module_type_desc);
		}
		
		/**
		 * Rows whose type value equals the dialog's currentType also reveal the "should use"
		 * description. The initial checked state comes from option.selected.
		 */
		public void bind(TypeOption option) {
			title.setValue(option.type.getTitleRes());
			
			if(option.type.getValue() == currentType) {
				desc.setText(R.string.setting_blt_choice_type_should_use);
				UiUtils.showView(desc);
			}
			
			setChecked(option.selected);
		}
		
		public void setChecked(boolean check) {
			selected = check;
			if(selected) {
				icon.setImageResource(R.drawable.ic_btn_radio_on);
			} else {
				icon.setImageResource(R.drawable.ic_btn_radio_off);
			}
		}
	}
	
	/**
	 * Pairs a type with its initial checked state, which populateOptions sets from a match against
	 * currentType.
	 */
	private class TypeOption {
		public BluetoothModuleType type;
		public boolean selected = false; // checked
		public TypeOption(BluetoothModuleType type, boolean selected) {
			this.type = type;
			this.selected = selected;
		}
	}
	
	private BaseActivity activity;
	/**
	 * Raw value compared with BluetoothModuleType.getValue() to find the preselected row.
	 */
	private int currentType;
	
	/**
	 * The type OK reports; row clicks overwrite it.
	 */
	private BluetoothModuleType selectedType;
	
	private LinearLayout container;
	private OnTypeSelectedListener listener;
	
	public BluetoothModuleTypeDialog(BaseActivity activity, int currentType, OnTypeSelectedListener listener) {
		super(activity, R.layout.setting_choice_bluetooth_type_dialog);
		
		this.activity = activity;
		this.listener = listener;
		this.currentType = currentType;
	}
	
	/**
	 * Needs container to be set first, so configureDialog calls it after the findViewById. Builds
	 * one row per enum constant, in declaration order.
	 */
	private void populateOptions() {
		List<TypeOption> list = new ArrayList<>();
		for(final BluetoothModuleType type : BluetoothModuleType.values()) {
			list.add(new TypeOption(type, type.getValue() == currentType));
		}
		
		
		for(final TypeOption option: list) {
			final TypeItemView itemView = new TypeItemView(activity);
			itemView.bind(option);
			
			// Clearing before checking keeps at most one row checked, since the rows are plain
			// layouts rather than RadioButtons in a group.
			itemView.setOnClickListener(v -> {
			    clearSelection();
			    itemView.setChecked(true);
			    selectedType = option.type;
	        });
			
			container.addView(itemView);
		}
	}
	
	/**
	 * Only TypeItemView children are unchecked; any other views in the container are skipped.
	 */
	private void clearSelection() {
		for(int i = 0; i < container.getChildCount(); ++i) {
			View v = container.getChildAt(i);
			if(v instanceof TypeItemView) {
				((TypeItemView) v).setChecked(false);
			}
		}
	}

	@Override
	public void configureDialog(Dialog dialog) {
		// Seeding from currentType means pressing OK without touching a row reports the current
		// type.
		selectedType = BluetoothModuleType.fromValue(currentType);
		
		container = (LinearLayout) dialog.findViewById(R.id.choice_bluetooth_module_type_layout);
		
		populateOptions();
		
		// The dialog is dismissed before the listener runs.
		dialog.findViewById(R.id.choice_bluetooth_module_type_btn_ok).setOnClickListener(v -> {
            if(listener != null) {
                dismiss();
                listener.onTypeSelected(selectedType);
            }
        });
		
		dialog.findViewById(R.id.choice_bluetooth_module_type_btn_cancel).setOnClickListener(v -> {
		    dismiss();
		});
	}	
}
