/*
 * Shows the donation screen: a header sized to the screen width, explanatory and legal text with
 * tappable links, and two buttons. One button texts a fixed keyword to a short code after a
 * confirmation dialog, and the other opens the web donation page in a browser. Each user action is
 * reported as an analytics event through the tracker obtained in onCreate. The SMS send result
 * comes back as a broadcast with a private action string. A receiver registered in onResume and
 * unregistered in onPause turns its result code into a toast, so results show only while the
 * fragment is resumed.
 */
package com.cyvilor.centralpark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilor.centralpark.Utility.HomeUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SupportFragment extends Fragment {
    private TextView header_title;
    private static String termsUrl = "http://mobilegiving.org/?page_id=18";
    private static String privacyUrl = "http://mobilegiving.org/?page_id=74";
    /**
     * Action of the broadcast fired by the SMS-sent PendingIntent. The IntentFilter in onResume
     * uses the same string, so the two must stay equal.
     */
    private static final String ACTION_SMS_SENT="com.example.android.apis.os.SMS_SENT_ACTION";
    /**
     * Recreated on every onResume and unregistered in onPause. Keeping the current instance lets
     * onPause unregister exactly what was registered.
     */
    private BroadcastReceiver sendReceiver;
    private Tracker tracker;
    private CPCApplication application;


    /**
     * Fetches the tracker and the application before onCreateView runs, since the view setup and
     * every click handler use both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = ((CPCApplication) getActivity().getApplication()).getTracker(CPCApplication.TrackerName.APP_TRACKER);
        application = (CPCApplication) getActivity().getApplication();

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.supportpage, container, false);


        header_title = (TextView) view.findViewById(R.id.banner_text);

       // Converts the screen width from pixels to density-independent units before passing it to
       // divideHeader; for example, 1080 px at density 3.0 gives 360.
       String title_text =  HomeUtility.divideHeader("Text or go online to donate to Central Park Conservancy", (int)(application.getWidth(getActivity())/Resources.getSystem().getDisplayMetrics().density));

        header_title.setText(title_text);

        TextView supportText = (TextView) view.findViewById(R.id.androidSupportText);
        String text = "It's your Park. We just take care of it for you.\n\n" + "Did you know that 75% of Central Park's budget comes from your generous donations? ";
        supportText.setText(text);
        String disclaimer = "<p>* A one-time donation of $5.00 will be added to your mobile phone bill or deducted from your prepaid balance.  All donations must be authorized by the account holder.  All charges are billed by and payable to your mobile service provider.  Service is available on most carriers.  Donations are collected for the benefit of the CENTRAL PARK CONSERVANCY by the Mobile Giving Foundation and are subject to the terms found at <a href=\"" + termsUrl + "\">" + termsUrl + "</a>.  Messaging & Data Rates May Apply.  You can unsubscribe at any time by texting <b>STOP</b> to short code 20222; text <b>HELP</b> to 20222 for help.  Read our <a href=\"" + privacyUrl + "\">privacy policy</a>.</font>";
        TextView disclaimerText = (TextView) view.findViewById(R.id.legalDisclaimer);
        // Html.fromHtml turns the anchor and bold tags into spans. LinkMovementMethod on the next
        // line is what makes the anchor spans respond to taps; without it the links render but do
        // nothing.
        disclaimerText.setText(Html.fromHtml(disclaimer));
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());



        // The positive button is labelled "Cancel" and the negative one "Send"
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which identifies the pressed button. Only the two button constants are handled,
                // and any other value falls through with no action.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("cancel donation")
                                .setAction("click")
                                .setLabel("donate page")
                                .build());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("send donation")
                                .setAction("click")
                                .setLabel("donate page")
                                .build());


                        SmsManager sms = SmsManager.getDefault();
                        String message = "Park";
                        String to = "20222";

                        // Uses request code 0 and flags 0. The resulting broadcast is only acted
                        // on if SMSReceiver is registered, which is only between onResume and
                        // onPause.
                        PendingIntent sentIntent=PendingIntent.getBroadcast(getActivity(), 0, new Intent(ACTION_SMS_SENT), 0);

                        // Sends the keyword to the short code through the default service center.
                        // No delivery intent is passed, so only the sent status is reported back.
                        sms.sendTextMessage(to, null, message,sentIntent, null);

                        break;
                }
            }
        };

        Button supportButton = (Button) view.findViewById(R.id.support_launch);

        supportButton.setOnClickListener(new View.OnClickListener() {
                                  public void onClick(View v) {

                                      tracker.send(new HitBuilders.EventBuilder()
                                              .setCategory("$5 button")
                                              .setAction("click")
                                              .setLabel("donate page")
                                              .build());

                                      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                      builder.setMessage("You are about to text a $5 donation to the Central Park Conservancy. Would you like to proceed?").setPositiveButton("Cancel", dialogClickListener)
                                              .setNegativeButton("Send", dialogClickListener);

                                      // The dialog is shown before its button and message views
                                      // are looked up, because those views are created when it is
                                      // shown. For that reason the styling comes after show().
                                      AlertDialog alert = builder.create();
                                      alert.show();
                                      alert.findViewById(android.R.id.button1).setBackgroundResource(R.drawable.list_item_bg);
                                      alert.findViewById(android.R.id.button2).setBackgroundResource(R.drawable.list_item_bg);
                                      TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                                      messageText.setTextColor(getResources().getColor(R.color.green));
                                      messageText.setGravity(Gravity.CENTER);


                                  }
                              }
        );

        Button becomeMemberButton = (Button) view.findViewById(R.id.become_member_button);

        becomeMemberButton.setOnClickListener(new View.OnClickListener() {


                                                public void onClick(View v) {
                                                    tracker.send(new HitBuilders.EventBuilder()
                                                            .setCategory("donate online")
                                                            .setAction("click")
                                                            .setLabel("donate page")
                                                            .build());

                                                    // Builds the web donation address from scheme, host
                                                    // and path parts, then opens it with ACTION_VIEW so
                                                    // the system picks the browser.
                                                    Uri.Builder builder = new Uri.Builder();
                                                    builder.scheme("http")
                                                            .authority("www.centralparknyc.org")
                                                            .path("/Android_app_donate");

                                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, builder.build());
                                                    startActivity(myIntent);

                                                }
                                            }
        );
        return view;
    }


    /**
     * Pairs with the registration in onResume, so the receiver does not outlive the fragment's
     * resumed state.
     */
    @Override
    public void onPause(){
        super.onPause();
        getActivity().unregisterReceiver(sendReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        tracker.setScreenName("Support");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // A new receiver is created on each resume, so the instance unregistered in the next
        // onPause is the one registered here.
        sendReceiver = new SMSReceiver();
         IntentFilter sendFilter=new IntentFilter(ACTION_SMS_SENT);

         getActivity().registerReceiver(sendReceiver, sendFilter);
    }

    /**
     * Declared as an inner class so it can call getActivity() on the enclosing fragment to show
     * the toast.
     */
    private class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String messageText = "";

            // getResultCode reports the outcome the SMS system attached to the sent broadcast. Any
            // code not listed leaves the text empty, and an empty toast is shown.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    messageText = "Message Sent.";
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    messageText = "Error sending message.";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    messageText = "Phone Radio is off please activate and resend.";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    messageText = "Null PDU message was not sent.";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    messageText = "Please re-send message when you have service.";
            }

            Toast.makeText(getActivity(), messageText, Toast.LENGTH_SHORT).show();
        }
    }

}
