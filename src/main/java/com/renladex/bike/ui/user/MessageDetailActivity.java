/*
 * Shows one message handed over by its caller and tells the server it has been read. launchForm
 * packs the message into the intent under MESSAGEDETAIL, and onCreate reads it back, fills in the
 * title, HTML content and time, then sends the read request.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.model.response.ResponseModel;

import rx.functions.Action1;

public class MessageDetailActivity extends BaseUiActivity {

    private static final String MESSAGEDETAIL = "MESSAGEDETAIL";
    Message.Item message;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;

    /**
     * Callers must pass a non-null message, because onCreate uses its fields without a check.
     */
    public static void launchForm(Context context, Message.Item message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(MESSAGEDETAIL, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        navigationBar.setTitleText(R.string.P2_7_1_S1_1);
        ButterKnife.bind(this, this);
        message = getIntent().getParcelableExtra(MESSAGEDETAIL);
        // The content is stored as HTML, so fromHtml turns its markup into styled text instead of
        // showing the tags.
        tvContent.setText(Html.fromHtml(message.content));
        tvTitle.setText(message.title);
        // scheduledAt is shown as year-month-day with 24-hour time to the second.
        tvTime.setText(TimeUtil.getFormattedTime(message.scheduledAt, "yyyy-MM-dd HH:mm:ss"));
        putMessageRead();
    }

    /**
     * Both callbacks are empty, so the result is ignored whether it succeeds or fails; the list
     * has already marked the item read locally.
     */
    private void putMessageRead() {
        PutMessageRequest request = new PutMessageRequest();
        request.Ids = message.id;
        ApiClient.putMessageRead(request).subscribe(new Action1<ResponseModel>() {
            @Override
            public void call(ResponseModel responseModel) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

    }
}
