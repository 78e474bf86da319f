/*
 * Opens the article screen the way the app does and checks that it shows the body text served for
 * the given article code, together with the title passed at launch. Before each test the library
 * singletons are cleared and initialised again, as in the other loginlib tests, and the Volley
 * queue is stopped afterwards.
 */
package com.bratarel.loginlib.ui;

import static com.bratarel.loginlib.LoginLibraryApiTest.setStatic;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.renladex.bike.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The article screen the app opens for its rules, against the stand-in server's articles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SDKArticleActivityTest {

    @Before
    public void initLibrary() throws Exception {
        // Called only for its effect; the returned server is not kept.
        StandInServer.shared();
        // Both singletons outlive a test; each test starts them afresh on its own Application.
        setStatic(LoginLibrary.class, "instance", null);
        setStatic(SDKApiClient.class, "mApiClient", null);
        LoginLibrary.getInstance().init(RuntimeEnvironment.getApplication(), MemberCredentialKind.Mobile);
    }

    @After
    public void stopQueue() {
        SDKApiClient.getInstance().getmRequestQueue().stop();
    }

    @Test
    public void showsTheArticleOfTheGivenCode() throws Exception {
        // A plain Activity acts as the caller, so Robolectric records the intent launchFrom starts
        // on it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SDKArticleActivity.launchFrom(caller, "日租规则", SDKArticleFragment.ArticleCode.DayRentRules);
        // Building the screen from this intent hands it the title and article code from
        // launchFrom.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SDKArticleActivity activity = Robolectric.buildActivity(SDKArticleActivity.class, intent).setup().get();

        TextView body = (TextView) activity.findViewById(R.id.llloginsdk_article_body);
        // Polls the looper like waitFor, but stops quietly after 10 000 ms; a body that is still
        // empty then fails the assertEquals below.
        long deadline = System.currentTimeMillis() + 10_000;
        while (body.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // trim ignores whitespace around the rendered text.
        assertEquals("日租车辆当日 24 点前归还，超时按时长计费。", body.getText().toString().trim());
        // The title comes from the launch argument, not from the server.
        assertEquals("日租规则", ((TextView) activity.findViewById(R.id.llloginsdk_nav_title)).getText().toString());
    }
}
