/*
 * Walks from the home tab's customer-service link to the service screen and checks its contact
 * lines, notice, FAQ answers and online-service link. It then covers the feedback form's empty,
 * failing and successful submits. The tests use AppTestSupport for the local server and for
 * helpers such as openMain, tab, next, started, text and toast. The feedback test stops and
 * restarts that server in the middle, so one submit button is clicked while the server is down and
 * again while it is up.
 */
package com.belsara.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.belsara.fragment.main_index;
import com.zf.photoprint.AppTestSupport;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service from the home tab, and the feedback screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTestSupport {

    @Test
    public void serviceShowsTheServersContactsTheFaqsAndTheOnlineService() {
        MainActivity main = openMain();
        tab(main, 0, main_index.class).findViewById(R.id.txt_kefu).performClick();
        ServiceActivity service = next(main, ServiceActivity.class);
        View root = service.getWindow().getDecorView();
        // Each contact line is a label from resources followed by the value, so the expected text
        // joins the two.
        assertEquals(service.getString(R.string.service_qq) + "800000001", text(root, R.id.txt_qq));
        assertEquals(service.getString(R.string.service_wx) + "photo_service", text(root, R.id.txt_wx));
        assertTrue(text(root, R.id.txt_notice).startsWith("客服工作时间"));
        // The delivery answers are shown first; each FAQ tab swaps in its own.
        assertEquals(service.getString(R.string.service_kuaide), text(root, R.id.txt_desc));
        // tabs[i] pairs with answers[i]. The delivery tab comes last, so the loop also proves that
        // clicking it after the other tabs brings back the first answer.
        int[] tabs = {R.id.txt_photo, R.id.txt_photobook, R.id.txt_other, R.id.txt_kuaidi};
        int[] answers = {R.string.service_photo, R.string.service_photobook, R.string.service_other, R.string.service_kuaide};
        for (int i = 0; i < tabs.length; i++) {
            service.findViewById(tabs[i]).performClick();
            assertEquals(service.getString(answers[i]), text(root, R.id.txt_desc));
        }

        service.findViewById(R.id.txt_service).performClick();
        Intent chat = started(service, Common_Web_Activity.class);
        assertEquals(service.getString(R.string.service_title), chat.getStringExtra("title"));
        // The web screen is built from the launched intent, so the URL it loads comes from what
        // the service screen passed.
        Common_Web_Activity web = Robolectric.buildActivity(Common_Web_Activity.class, chat).setup().get();
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The pattern accepts any port and any digits for random, so the check holds whatever port
        // the local server takes and whatever random value is appended.
        assertTrue(loaded, loaded.matches("http://127\\.0\\.0\\.1:\\d+/page/service\\?random=\\d+"));
    }

    @Test
    public void feedbackNeedsContentAndIsSent() throws Exception {
        // The service screen is built directly because only its feedback link matters here.
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        service.findViewById(R.id.txt_suggest).performClick();
        SuggestActivity suggest = next(service, SuggestActivity.class);
        View submit = suggest.findViewById(R.id.btnsubmit);
        ((EditText) suggest.findViewById(R.id.edit_content)).setText("  ");
        submit.performClick();
        assertEquals("请输入反馈内容", toast());

        ((EditText) suggest.findViewById(R.id.edit_content)).setText("希望增加更多相框");
        ((EditText) suggest.findViewById(R.id.edit_contact)).setText("13800000000");
        // With the server stopped the submit fails, the generic error toast shows, and the screen
        // stays open for a retry.
        server.stop();
        submit.performClick();
        settle();
        assertEquals(suggest.getString(R.string.error_operate), toast());
        assertFalse(suggest.isFinishing());

        // After the restart the same button is clicked with the text still in place; this time it
        // succeeds and finishes the screen.
        startServer();
        submit.performClick();
        settle();
        assertEquals("提交成功", toast());
        assertTrue(suggest.isFinishing());
    }
}
