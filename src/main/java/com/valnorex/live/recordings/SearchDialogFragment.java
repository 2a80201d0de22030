/*
 * Builds a search dialog with a text field, sort-order radio buttons and a type spinner, and sends
 * the chosen query, sort and type id to the parent fragment. onCreateDialog fills the spinner from
 * the VideoTypeData list in the arguments, behind a placeholder entry. It takes the parent as
 * SearchCallback and checks the radio button for that parent's current sort order. Pressing OK
 * reads the three inputs and calls onSearchTriggered, while cancel does nothing. The dialog must
 * be shown as a child of a fragment implementing SearchCallback, or creation throws.
 */
package com.valnorex.live.recordings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valnorex.live.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogFragment extends AppCompatDialogFragment {
    /**
     * Implemented by the hosting parent fragment: getCurrentSortbyOrder seeds the radio group and
     * onSearchTriggered receives the result, with filterId -1 meaning no type was chosen.
     */
    interface SearchCallback {
        void onSearchTriggered(SORTBY sortBy, String query, int filterId);
        SORTBY getCurrentSortbyOrder();
    }

    // Use for selecting the sort order of videos
    enum SORTBY {
        SORT_DATE,
        SORT_LENGTH,
        SORT_NAME
    }

    // This is the key used to pass the list of types in arguments
    public static final String EXTRA_TYPES_LIST = "EXTRA_TYPES_LIST";

    // This is the parent fragment which implements the SearchCallback interface
    private SearchCallback mSearchCallback;

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Position 0 always holds the placeholder, so real types start at index 1 and spinner
        // positions map straight onto this list.
        final List<VideoTypeData> types = new ArrayList<>();
        VideoTypeData select_one = new VideoTypeData();
        select_one.name = getString(R.string.str_spinner_select_one_type);
        types.add(select_one);
        if (null != args) {
            // The list under EXTRA_TYPES_LIST may be null when the types call failed; then only
            // the placeholder is offered.
            ArrayList<VideoTypeData> typesList = args.getParcelableArrayList(EXTRA_TYPES_LIST);
            if (typesList != null) {
                for (VideoTypeData typedata : typesList) {
                    types.add(typedata);
                }
            }
        }
        // ArrayAdapter shows each item's toString, which VideoTypeData returns as its name.
        ArrayAdapter<VideoTypeData> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_dialog_layout, null);
        final EditText editTextSearch = view.findViewById(R.id.edit_search);
        final RadioGroup radioGroup = view.findViewById(R.id.radio_group_sort);
        final Spinner spinner = view.findViewById(R.id.spinner_types);
        spinner.setAdapter(adapter);
        mSearchCallback = null;
        try {
            mSearchCallback = (SearchCallback) getParentFragment();
        } catch (ClassCastException e) {
            // do nothing...
        }
        // Reached when getParentFragment returns null, since casting null succeeds, or when it
        // returns a fragment not implementing SearchCallback, whose ClassCastException is
        // swallowed above.
        if (null == mSearchCallback) {
            throw new IllegalArgumentException("Parent of SearchDialogFragment should be a Fragment" +
                    "which implements SearchCallback");
        }
        // Preselects the stored order so the dialog opens showing the current sort; a value
        // matching no case falls back to the date button.
        RadioButton radioButton = view.findViewById(sortByToRadioId(mSearchCallback.getCurrentSortbyOrder()));
        radioButton.setChecked(true);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Editable searchStringEditable = editTextSearch.getText();
                        String searchString = (null == searchStringEditable) ? "" : searchStringEditable.toString();
                        int radioId = radioGroup.getCheckedRadioButtonId();
                        int spinnerSelectedItemPos = spinner.getSelectedItemPosition();
                        // -1 stands for no type filter. For example, position 0 (the placeholder)
                        // keeps -1, while position 2 yields types.get(2).tag_id, the second type
                        // passed in the arguments.
                        int type_id = -1;
                        if (spinnerSelectedItemPos > 0 ) {
                            type_id = types.get(spinnerSelectedItemPos).tag_id;
                        }
                        mSearchCallback.onSearchTriggered(radioIdToSortBy(radioId), searchString, type_id);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
    }

    private int sortByToRadioId(SORTBY sortbyType) {
        switch (sortbyType) {
            case SORT_DATE: return R.id.radio_date_sort;
            case SORT_NAME: return R.id.radio_name_sort;
            case SORT_LENGTH: return R.id.radio_length_sort;
        }
        return R.id.radio_date_sort;
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to SORT_DATE
     * like any other unknown id.
     */
    private SORTBY radioIdToSortBy(int radioId) {
        switch (radioId) {
            case R.id.radio_date_sort: return SORTBY.SORT_DATE;
            case R.id.radio_name_sort: return SORTBY.SORT_NAME;
            case R.id.radio_length_sort: return SORTBY.SORT_LENGTH;
        }
        return SORTBY.SORT_DATE;
    }
}
