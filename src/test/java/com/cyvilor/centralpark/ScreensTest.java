/*
 * Robolectric tests that open each home-screen section through the drawer and check what its
 * fragment shows and which SMS, dialogs, toasts and outgoing intents it produces. The open helper
 * builds a fresh LayoutActivity, selects the menu item and idles the main looper before looking up
 * the fragment. It stores the controller in a field that later helpers and assertions read, so
 * every test calls open first. Only the shop test starts a CoreFeedServer, which tearDown closes.
 * openShop polls with real sleeps because the feed's adapter arrives asynchronously.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilor.centralpark.Models.StoreDetails;
import com.cyvilor.centralpark.Store.ProductDetailActivity;
import com.cyvilor.centralpark.menu.Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Set by open and replaced on each call; helpers such as deliverSentResult dereference it, so
     * they fail if open has not run.
     */
    private ActivityController<LayoutActivity> controller;
    private CoreFeedServer server;

    @After
    public void tearDown() {
        // Most tests never start a server, so the field can still be null here.
        if (server != null) server.close();
    }

    private void idle() {
        // Runs everything queued on the main looper; without it, posted fragment transactions,
        // dialog handlers and broadcasts would not have run when the assertions read their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the home screen and chooses the item as the drawer does; returns the fragment shown. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(Item item, Class<T> type) {
        controller = Robolectric.buildActivity(LayoutActivity.class).setup();
        // Selecting the item only queues the fragment transaction, so the looper is idled before
        // the fragment list is searched.
        controller.get().selectMenuItem(item);
        idle();
        // Returns the first attached fragment of the requested type; if none matches, it throws so
        // the test fails with the type's name.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private AlertDialog confirmDonation(View view) {
        view.findViewById(R.id.support_launch).performClick();
        idle();
        // Returns the newest dialog created in the test, so a second call after another click
        // yields the second confirmation dialog, not the first.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private ShadowSmsManager sms() {
        // The shadow keeps the parameters of the last text sent, so a null result means nothing
        // has been sent yet.
        return shadowOf(SmsManager.getDefault());
    }

    private void deliverSentResult(Intent sent, int resultCode) {
        // An ordered broadcast lets the initial result code be set, so the fragment's receiver
        // reads resultCode from getResultCode as if the radio had reported the send outcome.
        controller.get().sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        idle();
    }

    @Test
    public void donateTextsOnlyAfterSendAndShowsTheResult() {
        View view = open(Item.DONATE, SupportFragment.class).getView();
        TextView disclaimer = (TextView) view.findViewById(R.id.legalDisclaimer);
        assertTrue(disclaimer.getMovementMethod() instanceof LinkMovementMethod);
        // The spans come back in text order, so index 0 is the first link in the disclaimer and
        // index 1 the second.
        URLSpan[] links = ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), URLSpan.class);
        assertEquals("http://mobilegiving.org/?page_id=18", links[0].getURL());
        assertEquals("http://mobilegiving.org/?page_id=74", links[1].getURL());

        AlertDialog dialog = confirmDonation(view);
        assertNull(sms().getLastSentTextMessageParams());
        // In this dialog the positive button carries the Cancel label, so pressing it must leave
        // the SMS shadow empty.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(sms().getLastSentTextMessageParams());

        dialog = confirmDonation(view);
        // The Send label sits on the negative button; only this press sends the text.
        assertEquals("Send", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals("20222", sent.getDestinationAddress());
        assertEquals("Park", sent.getText());
        // The sent PendingIntent's saved intent is broadcast back with RESULT_OK, which the
        // fragment reports with the sent toast.
        deliverSentResult(shadowOf(sent.getSentIntent()).getSavedIntent(), Activity.RESULT_OK);
        assertEquals("Message Sent.", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.become_member_button).performClick();
        // The button starts an ACTION_VIEW intent for the membership page rather than an in-app
        // screen.
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.centralparknyc.org/Android_app_donate", web.getDataString());
    }

    @Test
    public void smsResultCodesShowTheirToastsOnlyWhileResumed() {
        View view = open(Item.DONATE, SupportFragment.class).getView();
        confirmDonation(view).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent sent = shadowOf(sms().getLastSentTextMessageParams().getSentIntent()).getSavedIntent();

        // Codes and expected texts are paired by index; the unmatched code 99 must still show a
        // toast, but with empty text, since an unchanged latest toast would fail the comparison.
        int[] codes = { SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_RADIO_OFF,
                SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_NO_SERVICE, 99 };
        String[] texts = { "Error sending message.", "Phone Radio is off please activate and resend.",
                "Null PDU message was not sent.", "Please re-send message when you have service.", "" };
        for (int i = 0; i < codes.length; i++) {
            deliverSentResult(sent, codes[i]);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }

        // After pause the same result must add no toast, so the count taken before pausing must be
        // unchanged.
        int shown = ShadowToast.shownToastCount();
        controller.pause();
        deliverSentResult(sent, Activity.RESULT_OK);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void shopListsTheFeedAndOpensAProduct() throws Exception {
        // Serves the sample shop feed; the image and page URLs in the assertions point at this
        // server's port.
        server = new CoreFeedServer().serveSample("shop.xml");

        ListView list = openShop();
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second of the three products in the sample feed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bow Bridge Print", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("$40.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("http://localhost:8089/images/shop-print.png", imageUrl(row));

        // The click starts ProductDetailActivity, and its intent is then used to build that screen
        // directly.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());

        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        assertEquals("Bow Bridge Print", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("$40.00", ((TextView) detail.findViewById(R.id.price)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.description)).getText().toString().startsWith("A 12 x 16 inch print"));
        // The detail screen shows a different, larger image URL than the list row for the same
        // product.
        assertEquals("http://localhost:8089/images/shop-print-large.png", imageUrl(detail.findViewById(android.R.id.content)));

        detail.findViewById(R.id.purchase).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:8089/shop/print", page.getDataString());

        // The home (up) menu item finishes the detail activity.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());

        // A feed with no products is an empty shop, not a failure.
        server.bodies.put("/shop.xml", "<products/>");
        // openShop calls open again, which replaces the controller with a new activity. That
        // activity fetches the feed again and gets the replaced body; no toast means no error was
        // reported.
        assertEquals(0, openShop().getAdapter().getCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private ListView openShop() throws InterruptedException {
        ListView list = (ListView) open(Item.SHOP, ShopFragment.class).getView().findViewById(R.id.shop_list);
        // Waits up to 10 seconds of wall-clock time for the adapter; if the feed never arrives,
        // the loop ends and the caller's getAdapter() call fails.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        return list;
    }

    private static String imageUrl(View root) {
        // The image view exposes no getter for its URL here, so the private mUrl field is read by
        // reflection.
        return ReflectionHelpers.getField(root.findViewById(R.id.image), "mUrl");
    }

    @Test
    public void shortDetailUrlFallsBackToTheImage() throws Exception {
        // The product is parsed with Simple XML. Its detail_url is the four-character text null,
        // which the detail screen must not use, so the plain image URL is shown instead.
        StoreDetails product = new Persister().read(StoreDetails.class,
                "<product><name>Park Map Poster</name><price>$15.00</price><image>http://localhost:8089/images/shop-poster.png</image>"
                        + "<detail_url>null</detail_url><url>http://localhost:8089/shop/poster</url></product>");
        // The detail activity reads its product from the "Product Info" extra, the same key the
        // shop list's intent uses.
        Intent intent = new Intent().putExtra("Product Info", product);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        assertEquals("http://localhost:8089/images/shop-poster.png", imageUrl(detail.findViewById(android.R.id.content)));
    }

    @Test
    public void blogShowsTheNewsPageAndOpensTagLinksOutside() {
        WebView home = (WebView) open(Item.BLOG, BlogFragment.class).getView().findViewById(R.id.homeView);
        assertEquals("http://news.example", shadowOf(home).getLastLoadedUrl());
        WebViewClient client = shadowOf(home).getWebViewClient();

        // True means the client handled the URL itself: tag links start an outside ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(home, "http://news.example/tagged/bethesda"));
        Intent outside = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://news.example/tagged/bethesda", outside.getDataString());

        // Other links return false, so the WebView loads them in place and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(home, "http://news.example/post/1"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void tweetsShowTheHeaderAndTheEmptyTimeline() {
        View view = open(Item.TWEETS, TwitterFragment2.class).getView();
        // The default 320 dp wide screen is narrow, so the header is split in two lines.
        assertEquals("Read the latest tweets\n from Central Park",
                ((TextView) view.findViewById(R.id.banner_text)).getText().toString());
        // With no timeline loaded, the tweets list adapter is empty.
        assertEquals(0, ((ListView) view.findViewById(R.id.tweets_list)).getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheAboutText() {
        ViewGroup view = (ViewGroup) open(Item.ABOUT, AboutFragment.class).getView();
        // The about screen's first child view holds the about_text string resource.
        assertEquals(controller.get().getString(R.string.about_text),
                ((TextView) view.getChildAt(0)).getText().toString());
    }
}
