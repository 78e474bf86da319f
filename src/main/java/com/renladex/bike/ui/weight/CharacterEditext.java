/*
 * Wraps an EditText with a counter label showing remaining characters over the maximum. initView
 * inflates the layout and subscribes the counter to text changes. setMax installs a length cap and
 * clears the text, which triggers a redraw with the new maximum.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.functions.Action1;
import rx.functions.Func1;

public class CharacterEditext extends RelativeLayout {

    private EditText etLable;
    private TextView tvCharacter;
    /**
     * 0 until setMax runs, so an empty field shows 0/0.
     */
    private int max;

    public CharacterEditext(Context context) {
        super(context);
        initView();
    }

    public CharacterEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CharacterEditext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = 21)
    public CharacterEditext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public EditText getEditext() {
        return etLable;
    }

    /**
     * Clearing the text fires a change, so the counter redraws at once: a max of 20 shows 20/20.
     */
    public void setMax(int max) {
        this.max = max;
        etLable.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        RxTextView.text(etLable).call("");
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_character_editext, this);
        etLable = (EditText) findViewById(R.id.et_lable);
        tvCharacter = (TextView) findViewById(R.id.tv_character);

        // textChanges emits the current text on subscribe and then each edit. Remaining is max
        // minus length, so max 20 with 5 characters shows 15/20.
        RxTextView.textChanges(etLable)
                .map(new Func1<CharSequence, Integer>() {
                    @Override
                    public Integer call(CharSequence charSequence) {
                        int result = max - etLable.getText().length();
                        return result;
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        tvCharacter.setText(integer + "/" + max);
                    }
                });

    }
}
