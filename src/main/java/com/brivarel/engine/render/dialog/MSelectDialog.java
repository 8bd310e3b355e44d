/*
 * Builds and immediately shows an AlertDialog for a select control. In single mode, tapping an
 * item sets the control's select index. In multiple mode, a checkable ListView with confirm and
 * cancel buttons edits the selection, and the checks are read back only on confirm. A root that is
 * not a CWebSelectDisplay shows nothing.
 */
package com.brivarel.engine.render.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivarel.engine.render.control.CWebSelectDisplay;
import com.brivarel.shop3135.entry.R;

public class MSelectDialog implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    private CWebSelectDisplay rootDisplay;
    /**
     * -1 means nothing is selected; it starts from the control's current index.
     */
    private int selectIndex = -1;
    /**
     * Set only in multiple mode; onClick relies on it being null in single mode.
     */
    private ListView mMultiChoiceView;

    public MSelectDialog(Context context, Object root) {
        if (root != null && root instanceof CWebSelectDisplay) {
            rootDisplay = (CWebSelectDisplay) root;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (rootDisplay.getTitle() != null) {
                builder.setTitle(rootDisplay.getTitle());
            }
            builder.setCancelable(true);
            selectIndex = rootDisplay.getSelectIndex();
            // This single-mode adapter is replaced when the control is multiple.
            ArrayAdapter<CharSequence> aa = new ArrayAdapter<CharSequence>(context, R.layout.theme_spinner,
                    rootDisplay.getItems());
            if (rootDisplay.multiple()) {
                aa = new ArrayAdapter<CharSequence>(context, R.layout.theme_multichoice,
                        rootDisplay.getItems());
                View v = View.inflate(context, R.layout.select_multichoice, null);
                ListView multiChoiceView = (ListView) v.findViewById(R.id.select_multiitem);
                multiChoiceView.setAdapter(aa);
                multiChoiceView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mMultiChoiceView = multiChoiceView;
                // Marks each item checked according to the control's stored selection.
                boolean[] checked = rootDisplay.getSelected();
                for (int i = 0; i < checked.length; i++) {
                    multiChoiceView.setItemChecked(i, checked[i]);
                }
                builder.setView(v);
                builder.setPositiveButton("确定", this);
                builder.setNegativeButton("取消", this);
            } else {
                // selectIndex pre-checks that row; -1 checks none. A tap arrives in onClick with
                // the row position as which.
                builder.setSingleChoiceItems(aa, selectIndex, this);
            }
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every click closes the dialog first.
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // In multiple mode confirm keeps the list's checked items on the options, and the
                // first checked one becomes the select index. Confirm skips the index update when
                // nothing is checked (-1).
                if (rootDisplay != null && mMultiChoiceView != null) {
                    // Sized from countOptions rather than from the adapter.
                    boolean[] checked = new boolean[rootDisplay.countOptions()];
                    selectIndex = -1;
                    // Walking downward, the last assignment wins. For example, with checks {false,
                    // true, true}, i=2 sets 2 and then i=1 sets 1, so selectIndex ends at 1.
                    for (int i = checked.length - 1; i >= 0; i--) {
                        checked[i] = mMultiChoiceView.isItemChecked(i);
                        if (checked[i]) {
                            selectIndex = i;
                        }
                    }
                    rootDisplay.setSelected(checked);
                }
                if (rootDisplay != null && selectIndex != -1) {
                    rootDisplay.updateSelectIndex(selectIndex);
                }
                break;
            // Row positions from the single-choice list land here. A position outside
            // 0..countOptions-1 is ignored.
            default:
                if (which >= 0 && which < rootDisplay.countOptions()) {
                    selectIndex = which;
                    if (rootDisplay != null && selectIndex != -1) {
                        rootDisplay.updateSelectIndex(selectIndex);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

    }

}
