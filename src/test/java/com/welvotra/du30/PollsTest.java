/*
 * Drives the Polls tab: openPolls places the device and opens the tab, voteFor taps a candidate
 * and confirms, and the tests read the shown percentages and the server's votes table. Before a
 * vote for today the tab shows the candidate buttons (ll_not_voted); after it, the results
 * (ll_voted) with a date picker for other days.
 */
package com.welvotra.du30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvotra.du30.main.MainScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The polls rule: the Polls tab checks vote_new.php, votes with the device location, shows percentages. */
public class PollsTest extends AppTestBase {

    /**
     * The yyyy-MM-dd form that vote_date is compared with, computed when the test instance is
     * made.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private MainScreen screen;

    private void openPolls() throws Exception {
        storeUser(1, true);
        // The vote must carry these coordinates, checked to 1e-6 below.
        placeDevice(14.5547, 121.0244);
        screen = startMainScreen();
        screen.findViewById(R.id.btn_polls).performClick();
        // The tab is ready once either panel is visible and loading has stopped.
        await(() -> (shown(R.id.ll_voted) || shown(R.id.ll_not_voted)) && !loading());
    }

    /**
     * False, not an exception, when the view is absent from the current layout.
     */
    private boolean shown(int id) {
        View view = screen.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a candidate, checks the prompt and confirms with "Vote"; waits for the request to end. */
    private void voteFor(int button) throws Exception {
        screen.findViewById(button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt names the candidate by the button's own text.
        assertTrue(latestAlertMessage().startsWith("Are you sure you want to vote " + text(button)));
        assertEquals("Vote", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The vote is over when an alert newer than the confirmation exists and loading has
        // stopped.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && !loading());
    }

    @Test
    public void votingShowsTodaysPercentagesAndThePickedDatesResults() throws Exception {
        openPolls();
        assertTrue(shown(R.id.ll_not_voted));
        assertFalse(shown(R.id.ll_voted));

        voteFor(R.id.btn_duterte);

        assertTrue(shown(R.id.ll_voted) && shown(R.id.ll_date_picker_container));
        assertFalse(shown(R.id.ll_not_voted));
        // This is the only vote today, so 100% for it and 0% for another candidate.
        assertEquals("100% 0%", text(R.id.tv_vote_duterte) + " " + text(R.id.tv_vote_binay));
        JSONArray votes = table("votes");
        JSONObject vote = votes.getJSONObject(votes.length() - 1);
        // The newest server row is user 1's vote for the tapped button, dated today.
        assertEquals("1 duterte " + today, vote.get("user_id") + " " + vote.get("vote") + " " + vote.get("vote_date"));
        assertEquals(14.5547, vote.getDouble("latitude"), 1e-6);
        assertEquals(121.0244, vote.getDouble("longitude"), 1e-6);

        screen.findViewById(R.id.et_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, as DatePicker months count from 0; the field then reads May 01, 2016.
        picker.updateDate(2016, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 01, 2016", text(R.id.et_date));
        screen.findViewById(R.id.btn_result).performClick();
        // That day's server votes give 50%, 25%, 25% and 0%.
        await(() -> text(R.id.tv_vote_duterte).equals("50%"));
        assertEquals("25% 25% 0%", text(R.id.tv_vote_poe) + " " + text(R.id.tv_vote_binay) + " " + text(R.id.tv_vote_roxas));
    }

    @Test
    public void aCandidateAlreadyVotedForTodayIsRefusedAndTheButtonsStayUntilTheTabShowsTheVote() throws Exception {
        openPolls();
        // A vote by user 1 for today, added after the tab already showed the buttons.
        synchronized (server) {
            server.data().getJSONArray("votes").put(new JSONObject().put("user_id", 1).put("vote", "binay")
                    .put("vote_date", today).put("latitude", 0).put("longitude", 0));
        }

        voteFor(R.id.btn_roxas);

        // The refusal keeps the buttons and adds no row: six is the five earlier rows plus the one
        // added here.
        assertTrue(shown(R.id.ll_not_voted));
        assertFalse(shown(R.id.ll_voted));
        assertEquals(6, table("votes").length());

        // Leaving the tab and returning makes it check again and now show today's vote.
        screen.findViewById(R.id.btn_videos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_polls).performClick();
        await(() -> shown(R.id.ll_voted) && !loading());
        assertFalse(shown(R.id.ll_not_voted));
        assertTrue(shown(R.id.ll_date_picker_container));
        // The added vote is today's only one, so 100% for it.
        assertEquals("100% 0%", text(R.id.tv_vote_binay) + " " + text(R.id.tv_vote_roxas));
    }
}
