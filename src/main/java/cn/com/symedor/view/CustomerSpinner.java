/*
 * Replaces the spinner's own popup with a dialog that lists the same strings as single-choice
 * rows. setList installs the strings as the spinner's adapter. performClick builds a new dialog on
 * each tap and checks the current selection. Tapping a row selects that position on the spinner
 * and dismisses the dialog.
 */
package cn.com.symedor.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import cn.com.symedor.R;

import java.util.ArrayList;

/**
 * Spinner whose choices come from setList. A tap opens the list (layout formcustomspinner) in a
 * dialog; the picked row becomes the selection.
 */
public class CustomerSpinner extends Spinner {

	private ArrayList<String> list = new ArrayList<String>();
	private Dialog dialog;

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		// The same list object backs both the spinner adapter and the dialog rows, so their
		// positions match.
		this.list = list;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	@Override
	public boolean performClick() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.formcustomspinner, null);
		ListView listView = (ListView) view.findViewById(R.id.formcustomspinner_list);
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice,
				list));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the row of the spinner's current selection.
		listView.setItemChecked(getSelectedItemPosition(), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Selecting through the spinner fires its item-selected listener when the position
				// changes, as a normal selection would.
				setSelection(position);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// A new dialog is created on every tap; the field only lets the row click dismiss the
		// latest one.
		dialog = new Dialog(getContext());
		dialog.setTitle(getPrompt());
		dialog.setContentView(view);
		dialog.show();
		// Reports the click as handled without running the default popup.
		return true;
	}
}
