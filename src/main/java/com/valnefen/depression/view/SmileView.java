/*
 * Builds a paged smiley keyboard: a pager whose pages are grids of cells, each cell showing the
 * drawable named by its string. Tapping a cell edits whichever registered EditText has focus. The
 * delete cell removes a whole emoji code or one character before the caret, and blank cells do
 * nothing. Any other cell reads a static String field of the same name by reflection, turns it
 * into a Spannable through EmojiParser and inserts it at the caret. The optional
 * SmileClickListener hears each insertion, and pages are built once, in the constructor.
 */
package com.valnefen.depression.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.valnefen.depression.R;
import com.belmero.baselibrary.helper.EmojiParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import obj.CPagerAdapter;
import obj.ObjectListAdapter;
import obj.ViewHolder;

import utils.Logger;

import view.CGridView;
import view.CViewPager;

public class SmileView extends CViewPager {

    /**
     * Inputs that may receive smileys; a tap goes only to the first one that is focused, and is
     * dropped if none is.
     */
    private List<EditText> editTexts = new ArrayList<>(10);
    /**
     * Notified only after an insertion, never for delete or blank cells; may be null.
     */
    private SmileClickListener clickListener;

    public interface SmileClickListener {

        void onSmileSelected(Spannable spannable);

    }

    public SmileView(Context context) {
        super( context);
        // Pages are filled here, so the pager has its content as soon as it is constructed.
        populatePages();
    }

    private void populatePages() {
        final List<String> data = new ArrayList<>();
        // Names run ee_1 to ee_61 and are later cut into 20-name slices, one slice per page.
        for (int i = 1; i <= 61; i++) {
            data.add("ee_" + i);
        }

        CPagerAdapter<List<String>> adapter = new CPagerAdapter<List<String>>(getContext(), R.layout.v_expression) {
            @Override
            public void bindView(ViewGroup parent, View item, int position) {
                try {

                    // Each page inflates its own grid and gets a fresh cell adapter holding that
                    // page's names.
                    final GridView gv = (CGridView) item.findViewById( R.id.gv_app_expression);
                    final ObjectListAdapter<String> itemContents = new ObjectListAdapter<String>(SmileView.this.getContext(), R.layout.cell_expression) {

                        @Override
                        public void initConvertView(View convertView, ViewGroup parent, ViewHolder holder) {
                        }

                        @Override
                        public void setData(int position, View convertView, ViewGroup parent, ViewHolder holder) {
                            try {

                                final String expression = getItem(position);
                                // getIdentifier returns 0 when no drawable has this name, and
                                // setBackgroundResource(0) then leaves the cell without a
                                // background.
                                int id = getContext().getResources().getIdentifier(getItem(position), "drawable", getContext().getPackageName());
                                holder.findView(R.id.iv_app_expression).setBackgroundResource(id);
                                holder.findView(R.id.iv_app_expression).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (expression.equals("ee_empty")) {//空白
                                                return;
                                            }
                                            // the emoji goes into whichever registered input has focus
                                            EditText editText = null;
                                            for (EditText edtInput : editTexts) {
                                                if (edtInput.isFocused()) {
                                                    editText = edtInput;
                                                    break;
                                                }
                                            }
                                            if (editText == null) {
                                                return;
                                            }
                                            if (expression.equals("ee_del")) {
                                                if (!TextUtils.isEmpty(editText.getText())) {
                                                    int start = editText.getSelectionStart();
                                                    if (start > 0) {
                                                        String text = editText.getText().toString().substring(0, start);
                                                        // Searches for the literal text backslash, u, e, the
                                                        // form emoji codes take in the field, not for a real
                                                        // Unicode character.
                                                        int i = text.lastIndexOf("\\ue");
                                                        Editable editable;
                                                        if (i != -1) {
                                                            // For example, with text "ab" followed by a code and
                                                            // the caret just after it, cs is the whole code from
                                                            // its backslash to the caret.
                                                            CharSequence cs = text.substring(i, start);
                                                            // delete a whole emoji code at once, otherwise one character
                                                            if (EmojiParser.emojiMap.containsKey(cs.toString())) {
                                                                // Only a sequence EmojiParser knows is removed in
                                                                // one step; any other match falls through to
                                                                // deleting a single character.
                                                                editText.getEditableText().delete(i, start);
                                                                return;
                                                            }
                                                            editable = editText.getEditableText();
                                                        } else {
                                                            editable = editText.getEditableText();
                                                        }
                                                        // Removes the one character before the caret; start
                                                        // > 0 was checked above, so start - 1 is never
                                                        // negative.
                                                        editable.delete(start - 1, start);
                                                    }
                                                }
                                            } else {
                                                // Reflection needs a public static field named
                                                // exactly like the cell, such as ee_5, holding a
                                                // String. A missing class or field throws and is
                                                // only logged, so the tap inserts nothing.
                                                Class<?> smileUtilsClass = Class.forName("com.corpidea.edum.util.SmileUtils");
                                                Field field = smileUtilsClass.getField(expression);
                                                Spannable spannable = EmojiParser.buildSpannable(getContext(), (String) field.get(null));
                                                // Inserted at the caret rather than appended, so a
                                                // selection start in mid-text keeps the text after
                                                // it.
                                                editText.getText().insert(editText.getSelectionStart(), spannable);
                                                if (clickListener != null) {
                                                    clickListener.onSmileSelected(spannable);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.printException(SmileView.class,e);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                Logger.printException(SmileView.class,e);
                            }
                        }
                    };
                    itemContents.add((List) getItem(position));
                    // pad the page with blank cells and put the delete key last
                    while (itemContents.getCount() < 20) {
                        itemContents.add("ee_empty");
                    }
                    itemContents.add("ee_del");
                    // The adapter is kept as the grid's tag as well as set on it.
                    gv.setTag(itemContents);
                    gv.setAdapter(itemContents);

                } catch (Exception e) {
                    Logger.printException(SmileView.class,e);
                }
            }
        };
        // Three slices of 20 give three pages; for example, the second page holds ee_21 to ee_40.
        adapter.addItem(data.subList(0, 20));
        adapter.addItem(data.subList(20, 40));
        adapter.addItem(data.subList(40, 60));
        setAdapter(adapter);
    }

    public void setSmileClickListener(SmileClickListener smileClickListener) {
        this.clickListener = smileClickListener;
    }
}
