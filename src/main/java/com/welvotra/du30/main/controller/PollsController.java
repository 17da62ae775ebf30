/*
 * Runs the daily poll screen. On start it asks PollsModel whether a vote was already cast today
 * and switches between a voting panel and a results panel. On the voting panel, tapping a
 * candidate asks for confirmation, checks the network, waits for a location from MainScreen, then
 * submits the vote with today's date and that location. A successful response swaps in the results
 * panel. That panel shows percentages stored in shared preferences and lets the user pick a date
 * and request that day's results, which refill the same text views; the shared Calendar holds the
 * picked date.
 */
package com.welvotra.du30.main.controller;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.model.PollsModel;

import valritia.framework.utilities.DateUtil;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.WebServiceHelper;

import java.util.Calendar;

public class PollsController implements View.OnClickListener{

    private MainScreen mScreen;
    private PollsModel mModel;

    private LinearLayout llVoted, llNotVoted, llDatePickerContainer;
    private TextView btnDuterte, btnBinay, btnPoe, btnRoxas, btnSantiago;
    private TextView tvDuterte, tvBinay, tvPoe, tvRoxas, tvSantiago, btnResult;
    /**
     * Set to the moment initialize runs, so until a date is picked the results button asks for
     * today. The picker writes only year, month and day into it.
     */
    private Calendar calendar;
    private EditText etDatePicker;

    public PollsController(MainScreen screen){
        mScreen = screen;
        mModel = new PollsModel(mScreen);
    }

    public void initialize(View view){
        llVoted = view.findViewById(R.id.ll_voted);
        llNotVoted = view.findViewById(R.id.ll_not_voted);

        btnDuterte = view.findViewById(R.id.btn_duterte);
        btnBinay = view.findViewById(R.id.btn_binay);
        btnPoe = view.findViewById(R.id.btn_poe);
        btnRoxas = view.findViewById(R.id.btn_roxas);
        btnSantiago = view.findViewById(R.id.btn_santiago);

        tvDuterte = view.findViewById(R.id.tv_vote_duterte);
        tvBinay = view.findViewById(R.id.tv_vote_binay);
        tvPoe = view.findViewById(R.id.tv_vote_poe);
        tvRoxas = view.findViewById(R.id.tv_vote_roxas);
        tvSantiago = view.findViewById(R.id.tv_vote_santiago);

        llDatePickerContainer = view.findViewById(R.id.ll_date_picker_container);
        etDatePicker = view.findViewById(R.id.et_date);
        btnResult = view.findViewById(R.id.btn_result);

        calendar = Calendar.getInstance();

        // checks whether the user has already voted today
        String currentDate = DateUtil.getDate(AppConstants.DATE_DB_FORMAT, System.currentTimeMillis());
        // An empty tag and zero coordinates are passed with the first argument true. Only the
        // returned status is used: true shows the results panel and false shows the candidate
        // buttons.
        mModel.vote(true, "", currentDate, 0, 0, new PollsModel.OnVoteRetrieveListener() {
            @Override
            public void onResponse(boolean status) {
                if(status) setUpVotedLayout();
                else setUpNotVotedLayout();
            }
        });
    }

    /**
     * Runs after the today check and again after a successful vote. Each run resets the date field
     * text to today and registers the two listeners again.
     */
    private void setUpVotedLayout() {
        llVoted.setVisibility(View.VISIBLE);
        llNotVoted.setVisibility(View.GONE);
        llDatePickerContainer.setVisibility(View.VISIBLE);
        setVoteValues();

        etDatePicker.setText(DateUtil.getDate(AppConstants.DATE_DISPLAY_FORMAT, System.currentTimeMillis()));
        etDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(mScreen, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        // monthOfYear from the picker is zero-based like Calendar.MONTH, so it is
                        // stored unchanged; picking March gives 2.
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        etDatePicker.setText(DateUtil.getDate(AppConstants.DATE_DISPLAY_FORMAT, calendar.getTime()));
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dialog.show();
            }
        });

        btnResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedDate = DateUtil.getDate(AppConstants.DATE_DB_FORMAT, calendar.getTime());
                // Reuses the vote call with the first argument false and no tag. On a true status
                // the text views are refilled from shared preferences; on false they keep their
                // old values.
                mModel.vote(false, "", selectedDate, 0, 0, new PollsModel.OnVoteRetrieveListener() {
                    @Override
                    public void onResponse(boolean status) {
                        if(status){
                            setVoteValues();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each value is read as a string and suffixed with "%", so a stored "42" shows "42%" and a
     * missing key shows "0%".
     */
    private void setVoteValues(){
        SharedPreferences sp = mScreen.getSharedPreferences();
        tvDuterte.setText(sp.getString(AppConstants.SP_VOTE_DUTERTE, "0") + "%");
        tvBinay.setText(sp.getString(AppConstants.SP_VOTE_BINAY, "0") + "%");
        tvPoe.setText(sp.getString(AppConstants.SP_VOTE_POE, "0") + "%");
        tvRoxas.setText(sp.getString(AppConstants.SP_VOTE_ROXAS, "0") + "%");
        tvSantiago.setText(sp.getString(AppConstants.SP_VOTE_SANTIAGO, "0") + "%");
    }

    private void setUpNotVotedLayout(){
        llVoted.setVisibility(View.GONE);
        llNotVoted.setVisibility(View.VISIBLE);
        llDatePickerContainer.setVisibility(View.GONE);

        // The controller itself is the listener for all five candidate views, which is why onClick
        // can cast any clicked view to TextView.
        btnDuterte.setOnClickListener(this);
        btnBinay.setOnClickListener(this);
        btnPoe.setOnClickListener(this);
        btnRoxas.setOnClickListener(this);
        btnSantiago.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final TextView tvCandidate = (TextView) v;
        String candidate = tvCandidate.getText().toString();
        // The tag on the candidate view is what gets submitted, while its visible text only fills
        // the confirmation message. A view without a tag would fail here.
        final String tag = v.getTag().toString();

        DialogUtil.showConfirmationDialog(mScreen,
                "Are you sure you want to vote " + candidate +
                        "?\nThis cannot be undone.",
                "Vote", "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts. Cancel matches no case, so nothing is
                        // sent.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Without a network nothing else happens here, and the vote can be
                                // tried again.
                                if (WebServiceHelper.isNetworkAvailable(mScreen)) {
                                    final ProgressDialog loading = new ProgressDialog(mScreen);
                                    // The loading dialog cannot be cancelled, so it stays until
                                    // the location callback dismisses it just before the vote is
                                    // sent.
                                    loading.setCancelable(false);
                                    loading.setMessage("Loading...");
                                    loading.show();
                                    mScreen.requestLatLong(new MainScreen.LatLongListener() {
                                        @Override
                                        public void onResult(double latitude, double longitude) {
                                            loading.dismiss();
                                            String currentDate = DateUtil.getDate(AppConstants.DATE_DB_FORMAT, System.currentTimeMillis());
                                            mModel.vote(false, tag, currentDate, latitude, longitude, new PollsModel.OnVoteRetrieveListener() {
                                                @Override
                                                public void onResponse(boolean status) {
                                                    // On a false status nothing changes, and the
                                                    // candidate buttons stay active.
                                                    if(status) setUpVotedLayout();
                                                }
                                            });
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
    }
}
