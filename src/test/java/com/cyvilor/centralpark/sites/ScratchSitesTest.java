package com.cyvilor.centralpark.sites;

import static com.cyvilor.centralpark.sites.SitesTestData.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.SiteDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchSitesTest {
    @Test
    public void probe() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append("<p>Paragraph ").append(i).append("</p>");
        SiteDetailActivity a = open(stored(1, "X", 3, sb.toString(), null, false));
        TextView body = (TextView) a.findViewById(R.id.site_item_body);
        System.out.println("PROBE h=" + body.getHeight() + " lh=" + body.getLineHeight() + " lines=" + body.getLineCount() + " max=" + body.getMaxLines());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("PROBE h=" + body.getHeight() + " lh=" + body.getLineHeight() + " lines=" + body.getLineCount() + " max=" + body.getMaxLines() + " vis=" + a.findViewById(R.id.read_more_btn).getVisibility() + " text=" + body.getText().toString().replace("\n","|"));
        android.widget.Button b = (android.widget.Button) a.findViewById(R.id.read_more_btn);
        b.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        System.out.println("PROBE2 " + b.getText() + " h=" + body.getHeight() + " max=" + body.getMaxLines() + " text=" + body.getText().toString().replace("\n","|"));
        b.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        System.out.println("PROBE3 " + b.getText() + " h=" + body.getHeight() + " max=" + body.getMaxLines() + " text=" + body.getText().toString().replace("\n","|"));
    }
}
