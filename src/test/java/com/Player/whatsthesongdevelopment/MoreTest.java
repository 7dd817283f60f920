/*
 * Drives the settings links, Home's rating popup and the follow link through Robolectric and
 * checks the intents the app starts. Each test launches the app, enters as a guest and moves
 * forward with Host.follow. Before the guest tap, openMain stores an open count in the Session, so
 * each test can set up the rating schedule. Started activities are read back from the
 * application's shadow queue, so each check consumes the next recorded intent in order.
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.ContactUsActivity;
import com.Player.whatsthesongdevelopment.Activity.FAQActivity;
import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.PrivacyPolicyActivity;
import com.Player.whatsthesongdevelopment.Activity.SettingActivity;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J35-J38: invite, privacy policy, FAQ, contact us, the rating popup and Instagram. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** From the launcher as a guest, after `opens` earlier opens of Home on this device. */
    private static MainActivity openMain(int opens) throws Exception {
        Activity intro = Host.launch();
        // The count is written before the guest tap because Home reads it as it opens: a stored 9
        // brings no popup, while 10 or 20 does.
        new Session(intro).setOpenCount(opens);
        click(intro.findViewById(R.id.tv_guest));
        return Host.follow(MainActivity.class);
    }

    private static SettingActivity openSettings() throws Exception {
        click(openMain(1).findViewById(R.id.setting));
        return Host.follow(SettingActivity.class);
    }

    /**
     * Consumes the next started activity, requires it to be a chooser and returns the intent
     * wrapped inside it.
     */
    private static Intent chosen() {
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The rating popup that Home shows 1.5 s after it opens, or null. */
    private static PopupWindow ratingPopup() {
        // Idling 2 s passes the 1.5 s delay. Requiring the rating view keeps any other popup, such
        // as a row menu, from counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.rating) != null ? popup : null;
    }

    @Test
    public void inviteSharesTheAppTextAndLink() throws Exception {
        click(openSettings().findViewById(R.id.layout_invite));
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the two strings joined by one newline.
        assertEquals(Host.app().getString(R.string.app_share) + "\n" + Host.app().getString(R.string.app_link),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyFaqAndContactUs() throws Exception {
        SettingActivity settings = openSettings();
        click(settings.findViewById(R.id.layout_privacy));
        PrivacyPolicyActivity privacy = Host.follow(PrivacyPolicyActivity.class);
        String policy = ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(policy.contains("COLLECTION AND USE OF PERSONAL DATA"));

        click(settings.findViewById(R.id.layout_faq));
        FAQActivity faq = Host.follow(FAQActivity.class);
        RecyclerView rows = faq.findViewById(R.id.recycler_faq);
        assertEquals(5, rows.getChildCount());
        TextView header = rows.getChildAt(2).findViewById(R.id.faq_header);
        View answer = rows.getChildAt(2).findViewById(R.id.faq_content);
        assertEquals("Question 2", header.getText().toString());
        // The header at row 2 toggles its answer: one tap shows it and a second tap hides it
        // again.
        click(header);
        assertEquals(View.VISIBLE, answer.getVisibility());
        click(header);
        assertEquals(View.GONE, answer.getVisibility());

        click(settings.findViewById(R.id.layout_contact));
        ContactUsActivity contact = Host.follow(ContactUsActivity.class);
        EditText subject = contact.findViewById(R.id.et_subject);
        EditText description = contact.findViewById(R.id.et_description);
        View send = contact.findViewById(R.id.tv_send);
        // Each check: an empty (or blank) field shows its error and sends nothing.
        description.setText("The search never ends");
        // Two spaces count as an empty subject, so the subject is trimmed before it is checked.
        subject.setText("  ");
        click(send);
        assertEquals("Enter valid subject", subject.getError().toString());
        subject.setText("Search");
        description.setText("");
        click(send);
        assertEquals("Enter minimum 6 characters", description.getError().toString());
        // Neither failed send started anything, so the next activity read after this is the mail
        // chooser.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        description.setText("The search never ends");
        click(send);
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@support.example", mail.getDataString());
        // The mail subject is a fixed prefix plus the typed subject, and the contact screen
        // finishes once the mail is handed off.
        assertEquals("What's the song Contact Us : Search", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The search never ends", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(contact.isFinishing());
    }

    @Test
    public void tenthOpenAsksForARatingAndFiveStarsOpenTheStore() throws Exception {
        openMain(10);
        // With a stored count of 10 the popup shows. Five stars opens the store page for the app's
        // own package and marks the session as rated.
        RatingBar rating = ratingPopup().getContentView().findViewById(R.id.rating);
        rating.setRating(5);
        // Runs the work the rating listener posted before the intent queue is read.
        Host.idle();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + Host.app().getPackageName(), store.getDataString());
        assertTrue(new Session(Host.app()).getis_rated());
        // A second look, after two more idle seconds, finds no showing rating popup, so the
        // five-star answer dismissed it.
        assertNull(ratingPopup());
    }

    @Test
    public void onlyEveryTenthOpenAsksAndFourStarsOnlyThank() throws Exception {
        openMain(9);
        assertNull(ratingPopup());
        // At 9 the popup stays away, but Home still counts this open, which leaves 10 in the
        // session.
        assertEquals(10, new Session(Host.app()).getOpenCount());
        openMain(10);
        RatingBar rating = ratingPopup().getContentView().findViewById(R.id.rating);
        rating.setRating(4);
        Host.idle();
        assertEquals("Thanks for the feedback", ShadowToast.getTextOfLatestToast());
        // Four stars only shows the thank-you toast: no store page opens and the rated flag stays
        // false, so the popup comes back at a stored count of 20.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(false, new Session(Host.app()).getis_rated());
        openMain(20);
        assertTrue(ratingPopup() != null);
    }

    @Test
    public void followOnInstagramOpensTheProfile() throws Exception {
        click(openMain(1).findViewById(R.id.tv_follow_instagram));
        Intent instagram = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("http://instagram.com/_u/example.profile", instagram.getDataString());
        // The profile link is a view intent pinned to the app's package, started directly rather
        // than through a chooser.
        assertEquals("com.instagram.android", instagram.getPackage());
    }
}
