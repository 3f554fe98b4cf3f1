/*
 * Drives first-time sign-up under Robolectric through SplashScreen, Registration and the fragments
 * that Registration swaps into one placeholder. The Phone rule supplies the app and phone.server,
 * which records every text it sends and every user it creates. openSetupAndSubmit walks from the
 * splash's register button to the code screen, and every sign-up test starts with it; deliverSms
 * and submitCode then finish the flow, and shownFragment reports which fragment holds the
 * placeholder. Each step is followed by idle or awaitAnswer, so queued main-looper work and the
 * server's answer are handled before anything is asserted. The last test checks the shared
 * AppUtils waiting flags across three WaitingActivity instances.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.awaitAnswer;
import static com.lorbevik.mytag.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Sign-up through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Unlike the other test classes, this one does not call signedUp(), so the splash still offers
     * registration.
     */
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void codeFromSmsRegistersUserAndNextLaunchFindsIt() {
        // Submitting the form makes the server text the number; delivering that same text lets the
        // app fill the code field by itself.
        Registration registration = openSetupAndSubmit(phone, "9876543210");
        deliverSms(phone.server.lastSms("9876543210"));
        // otpInput is a static field of the fragment, and the assertion below proves it holds the
        // code that ends the text rather than anything the test typed.
        String code = OtpVerificationFragment.otpInput.getText().toString();
        assertTrue(phone.server.lastSms("9876543210").endsWith(code));

        // The right code moves the placeholder on to the first guide screen and creates the user
        // on the server with the name the form sent.
        submitCode(registration);
        assertTrue(shownFragment(registration) instanceof GuideFragmentOne);
        assertEquals("Asha", phone.server.user("9876543210").get("name"));

        // The splash is launched again after sign-up: after 3 s of looper time the register button
        // is gone and the next started activity is MainActivity.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(3000);
        assertEquals(View.GONE, splash.findViewById(R.id.regis_btn).getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefused() {
        Registration registration = openSetupAndSubmit(phone, "9123456789");
        // The regex keeps the last six digits of the text, which is the code.
        String code = phone.server.lastSms("9123456789").replaceAll(".*(\\d{6})$", "$1");
        // Only the last digit changes, to one more modulo 10: a code ending in 7 ends in 8, and
        // one ending in 9 ends in 0, so the guess is always wrong in exactly one place.
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        OtpVerificationFragment.otpInput.setText(wrong);

        submitCode(registration);
        // A wrong code leaves the code screen in place, shows the toast and creates no user.
        assertTrue(shownFragment(registration) instanceof OtpVerificationFragment);
        assertEquals("Please Enter valid OTP.", ShadowToast.getTextOfLatestToast());
        assertNull(phone.server.user("9123456789"));
    }

    @Test
    public void formRefilledFromTheCodeScreenCanBeResubmitted() {
        Registration registration = openSetupAndSubmit(phone, "9811122233");
        // Back from the code screen returns to the form, which must still show the country picked
        // earlier; only the number is changed before the form is sent again.
        registration.findViewById(R.id.backbtn).performClick();
        idle(500);
        assertTrue(shownFragment(registration) instanceof SetupFragment);
        assertEquals("India", ((TextView) registration.findViewById(R.id.countrybtn)).getText().toString());
        ((EditText) registration.findViewById(R.id.mobileno)).setText("9811122244");
        registration.findViewById(R.id.btn).performClick();
        idle(500);
        // The second submission must reach the code screen again and send a fresh text, this time
        // to the new number.
        awaitAnswer();
        assertTrue(shownFragment(registration) instanceof OtpVerificationFragment);
        assertNotNull(phone.server.lastSms("9811122244"));
    }

    /** Fresh install: the splash offers registration; the form is filled in and submitted. */
    static Registration openSetupAndSubmit(Phone phone, String mobile) {
        // Every caller that does not pass an email uses this one.
        return openSetupAndSubmit(phone, mobile, "asha@mail.example");
    }

    static Registration openSetupAndSubmit(Phone phone, String mobile, String email) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View register = splash.findViewById(R.id.regis_btn);
        // The register button is visible only on a fresh install; clicking it only records an
        // intent, which is then built into Registration by hand.
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Registration.class.getName(), intent.getComponent().getClassName());

        Registration registration = Robolectric.buildActivity(Registration.class, intent).setup().get();
        assertTrue(shownFragment(registration) instanceof SetupFragment);
        ((EditText) registration.findViewById(R.id.name)).setText("Asha");
        ((EditText) registration.findViewById(R.id.email)).setText(email);
        ((EditText) registration.findViewById(R.id.mobileno)).setText(mobile);
        // The country button opens the picker, and Phone.pickCountry completes the choice there.
        registration.findViewById(R.id.countrybtn).performClick();
        Phone.pickCountry(registration, "India");
        registration.findViewById(R.id.btn).performClick();
        // idle(500) runs the click's main-thread work and awaitAnswer waits for the server's
        // answer to be handled; only after both has the fragment changed and the text been
        // recorded.
        idle(500);
        awaitAnswer();
        assertTrue(shownFragment(registration) instanceof OtpVerificationFragment);
        assertNotNull(phone.server.lastSms(mobile));
        return registration;
    }

    private void deliverSms(String text) {
        // Builds the SMS Retriever broadcast: a SUCCESS status plus the message text.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        // Without this grant the broadcast is ignored, as
        // smsBroadcastFromAnAppWithoutTheRetrieverPermissionIsIgnored checks.
        shadowOf(phone.app).grantPermissions(SmsRetriever.SEND_PERMISSION); // sent by Play services
        phone.app.sendBroadcast(sms);
        idle(100);
    }

    /** The form's request runs off the main thread: waits until its answer has been handled. */
    static void submitCode(Registration registration) {
        // The form and the code screen both have a view with id btn, so the lookup is limited to
        // the view of the fragment now in the placeholder.
        registration.getSupportFragmentManager().findFragmentById(R.id.your_placeholderregis)
                .getView().findViewById(R.id.btn).performClick();
        idle(1500);
    }

    /**
     * Callers compare the result with instanceof, so an empty placeholder (null) fails those
     * checks.
     */
    private static Object shownFragment(Registration registration) {
        return registration.getSupportFragmentManager().findFragmentById(R.id.your_placeholderregis);
    }

    @Test
    public void smsBroadcastFromAnAppWithoutTheRetrieverPermissionIsIgnored() {
        // Same flow, but without the permission grant, so the code field must stay empty.
        openSetupAndSubmit(phone, "9876543210");
        phone.app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your MyTag verification code is 123456"));
        idle(100);
        assertEquals("", OtpVerificationFragment.otpInput.getText().toString());
    }

    @Test
    public void addressWithSubdomainDigitsAndCapitalsIsAccepted() {
        // The flow's own assertions are the check: openSetupAndSubmit fails unless this address,
        // with capitals, digits and a multi-part domain, is accepted and a text is sent.
        openSetupAndSubmit(phone, "9876543210", "Asha.Rao@Mail2.example.co.in");
    }

    /** A closed waiting screen leaves the flags and the cancel request to the next one. */
    @Test
    public void closedWaitingScreenLeavesTheNextOneAlone() {
        // The activity manager is made to report a single task whose base activity is
        // SplashScreen, and a plain activity serves as the host that starts each waiting screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(phone.app, SplashScreen.class);
        shadowOf(phone.app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityController<WaitingActivity> first = waiting(host);
        AppUtils.hideProgress();
        idle(1000);
        assertTrue(first.get().isFinishing());
        // The first screen is destroyed before the second opens, but its 12 s timer is still
        // pending in the looper.
        first.pause().stop().destroy();
        ActivityController<WaitingActivity> second = waiting(host);
        idle(11500); // past the first one's 12 s
        // The flag still being set proves that the first screen's expired timer did not clear the
        // flag the second screen now owns.
        assertTrue(AppUtils.isWaiting);

        idle(1000); // the second one's 12 s: it closes without a cancel request
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        idle(200);
        // A third screen must still close on hideProgress, so the second one's timeout left
        // nothing behind that would keep it open.
        ActivityController<WaitingActivity> third = waiting(host);
        AppUtils.hideProgress();
        idle(1000);
        assertTrue(third.get().isFinishing());
    }

    /**
     * showProgress only records a start intent on host, and this builds the WaitingActivity from
     * that intent and returns its controller.
     */
    private ActivityController<WaitingActivity> waiting(Activity host) {
        AppUtils.showProgress(host, phone.app);
        return Robolectric.buildActivity(WaitingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }
}
