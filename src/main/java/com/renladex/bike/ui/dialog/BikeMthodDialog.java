/*
 * Single-choice dialog over billing rules, which arrive as a serializable list in the arguments.
 * showDialog builds the dialog, sets the listener on the instance and shows it. onCreate reads the
 * rules back and onCreateView lists their names. Confirm maps the checked list position back into
 * mRules, so the names list and mRules must keep the same order and indexes.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RentalBillingRules;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the package billing rules. Confirm hands on the picked rule (null when
 * none was picked); cancel, back and a tap outside report a cancel.
 */
public class BikeMthodDialog extends OnDismissDialogFragment {

    private static final String INTENT_KEY_RULES = "rules";

    private List<RentalBillingRules.Item> mRules;
    private ButtonOnClickListener mListener;
    private ListView mListView;

    public static BikeMthodDialog showDialog(FragmentManager fragmentManager,
                                             ArrayList<RentalBillingRules.Item> rules,
                                             ButtonOnClickListener listener) {
        BikeMthodDialog dialog = new BikeMthodDialog();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_KEY_RULES, rules);
        dialog.setArguments(args);
        // The listener is a plain field, not an argument, so a dialog the system recreates after a
        // configuration change has no listener and reports nothing.
        dialog.mListener = listener;
        dialog.show(fragmentManager, null);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the app's dim style behind the dialog.
        setStyle(STYLE_NO_FRAME, R.style.DialogDim80Percent);
        // Missing arguments or a missing rules list become an empty list, so the dialog shows no
        // rows instead of failing.
        mRules = getArguments() == null ? null
                : (List<RentalBillingRules.Item>) getArguments().getSerializable(INTENT_KEY_RULES);
        if (mRules == null) {
            mRules = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bike_method, container, false);
        List<String> names = new ArrayList<>();
        for (RentalBillingRules.Item rule : mRules) {
            names.add(rule.name);
        }
        mListView = (ListView) view.findViewById(R.id.lv_bike_method);
        // Single choice mode lets getCheckedItemPosition report the pick.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onClickCancel();
                }
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = mListView.getCheckedItemPosition();
                // With nothing checked the position is INVALID_POSITION, which gives a null rule
                // that the listener must handle.
                RentalBillingRules.Item rule = checked == AdapterView.INVALID_POSITION ? null : mRules.get(checked);
                // dismiss comes before the callback, so the listener runs while the dialog is
                // already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onClickConfirm(rule);
                }
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back presses and outside taps arrive here. The cancel button calls dismiss, which does
        // not pass through onCancel, so that button reports its cancel itself.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onClickCancel();
        }
    }

    public interface ButtonOnClickListener {
        void onClickConfirm(RentalBillingRules.Item item);

        void onClickCancel();
    }
}
