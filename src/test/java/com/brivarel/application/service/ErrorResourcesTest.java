/*
 * Checks two fallback resources with the app's real code. Settings.getErrorPage is parsed as an
 * application/xml page. WidgetContentService is handed a failed feed task, which must make it
 * build its error widget. A device id is set on the telephony shadow and ServiceManager is created
 * before any of this.
 */
package com.brivarel.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.platform.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/** The encrypted error page and error widget decode to markup that the app's parsers accept. */
@RunWith(RobolectricTestRunner.class)
public class ErrorResourcesTest {

    @Test
    public void errorPageAndErrorWidgetParse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ServiceManager.getInstance(app);

        WebParser.init();
        Task page = new Task(null, new ByteArrayInputStream(Settings.getErrorPage().getBytes("UTF-8")), "application/xml", null);
        assertEquals(7, CWebDocument.parseNewPage(page));
        CWebDocument doc = (CWebDocument) page.getData();
        assertEquals("页面加载失败", ((CWebText) doc.findFirstElement("errtitle")).getContent());

        // a failed widget feed with no data yet shows the error widget
        WidgetContentService service = Robolectric.buildService(WidgetContentService.class).create().get();
        // mWidget is static, so it is cleared first; otherwise a widget left by an earlier test
        // would pass the checks.
        WidgetContentService.mWidget = null;
        Task feed = new Task(null, "http://mwp.content.example/", null, null, service);
        // The task is failed before it is passed in, so the service receives a finished IO task
        // that has an error code and no data.
        feed.fail(10001, "no network");
        service.handleTask(IEvent.IO, feed, IEvent.OP_COMPLETE);
        // The widget may be set later, so the field is polled up to 100 times at 50 ms, about 5 s.
        for (int i = 0; i < 100 && WidgetContentService.mWidget == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(WidgetContentService.mWidget);
        // The error widget consists of one item of type text.
        assertEquals(1, WidgetContentService.mWidget.getItemsNum());
        assertEquals("text", WidgetContentService.mWidget.getItem(0).type);
    }
}
