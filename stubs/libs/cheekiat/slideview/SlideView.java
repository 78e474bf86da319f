package cheekiat.slideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for cheekiat's {@code SlideView} (slide-to-confirm widget, not served by any registry
 * here): a track showing a text, with a thumb the user drags from left to right. Letting go at
 * the far end calls {@link OnFinishListener#onFinish()} and leaves the thumb there until
 * {@link #reset()}; letting go earlier slides it back.
 */
public class SlideView extends FrameLayout {

    public interface OnFinishListener {
        void onFinish();
    }

    private final TextView mText;
    private final SeekBar mSeekBar;
    private OnFinishListener mOnFinishListener;
    private boolean mFinished;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        // Only the thumb shows over the text.
        mSeekBar.setProgressDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        addView(mSeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (mFinished) return;
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    mFinished = true;
                    seekBar.setEnabled(false);
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public void setSlideText(String text) {
        mText.setText(text);
    }

    /** Puts the thumb back at the start, ready for another slide. */
    public void reset() {
        mFinished = false;
        mSeekBar.setEnabled(true);
        mSeekBar.setProgress(0);
    }
}
