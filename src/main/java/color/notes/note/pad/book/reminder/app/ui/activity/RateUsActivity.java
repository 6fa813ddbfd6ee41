/*
 * Runs a two-step rating prompt. The user taps one of five stars, which enables OK. OK then shows
 * either a store-rating prompt (five stars) or a feedback text form (fewer stars). starIds maps
 * each star number to its view, and selectedStars carries the choice from the star taps to
 * submitRating. The store button opens this package's market details page and closes the screen.
 * Feedback OK requires non-empty text and then closes. Analytics events are logged on show, on
 * star taps, and for OK, cancel-now and the store choice.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

import java.util.ArrayList;
import java.util.List;

public class RateUsActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onScreenInit(View rootView, Bundle savedState, Bundle extras) {
        initStarViews();
        bindClickListeners();
        FlurryTracker.logEvent("rate_us - show");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rate_us;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_star_1:
                updateStarSelection(1);
                break;
            case R.id.iv_star_2:
                updateStarSelection(2);
                break;
            case R.id.iv_star_3:
                updateStarSelection(3);
                break;
            case R.id.iv_star_4:
                updateStarSelection(4);
                break;
            case R.id.iv_star_5:
                updateStarSelection(5);
                break;
            // Both cancel buttons close the screen, but only cancel-now logs an event.
            case R.id.tv_cancel_now: case R.id.tv_cancel_input:
                finish();
                if(v.getId()==R.id.tv_cancel_now) FlurryTracker.logEvent("rate_us - cancel");
                break;
            case R.id.tv_ok_now:
                submitRating();
                FlurryTracker.logEvent("rate_us - ok");
                break;
            case R.id.tv_ok_input:
                // Empty feedback shows a hint and keeps the form open.
                if(TextUtils.isEmpty(((EditText)getView(R.id.et_input)).getText().toString())){
                    Toast.makeText(this,getResources().getText(R.string.text_rate_input_content) , Toast.LENGTH_SHORT).show();
                }else{
                    finish();
                }
                break;
            case R.id.tv_go_to_rate:
                // The market URI plus getPackageName() targets this app's own listing.
                SecurityUtils.gotoMarket("market://details?id="+getPackageName());
                FlurryTracker.logEvent("rate_us - gp");
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Index i holds the id of star i+1; initStarViews fills the list in that order.
     */
    private List<Integer> starIds = new ArrayList<>();
    /**
     * Stays 0 until the first star tap, and OK is disabled until then.
     */
    private int selectedStars;
    private void initStarViews(){
        getView(R.id.layout_rate_now).setVisibility(View.VISIBLE);
        getView(R.id.layout_rate_google).setVisibility(View.GONE);

        getView(TextView.class, R.id.tv_ok_now).setEnabled(false);
        starIds.add(0, R.id.iv_star_1);
        starIds.add(1, R.id.iv_star_2);
        starIds.add(2, R.id.iv_star_3);
        starIds.add(3, R.id.iv_star_4);
        starIds.add(4, R.id.iv_star_5);
    }

    public void bindClickListener(int rid, View.OnClickListener listener){
        findViewById(rid).setOnClickListener(listener);
    }
    /**
     * Binds the same listener to each id in turn through the single-id overload.
     */
    public void bindClickListener(int[] ids, View.OnClickListener listener){
        for(int id :ids) bindClickListener(id, listener);
    }
    private void bindClickListeners(){
        bindClickListener(new int[]{R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5,
                R.id.tv_cancel_now, R.id.tv_ok_now, R.id.tv_go_to_rate, R.id.tv_cancel_input, R.id.tv_ok_input,
        }, this);
    }

    /**
     * stars runs 1–5; only the star at stars-1 gets the checked image and all others are cleared,
     * e.g. stars 3 marks only iv_star_3.
     */
    private void updateStarSelection(int stars){
        selectedStars = stars;
        for(int i=0; i<5; ++i){
            if(i == (stars-1) ){
                getView(ImageView.class, starIds.get(i)).setImageResource( R.drawable.ic_rate_checked );
            }else{
                getView(ImageView.class, starIds.get(i)).setImageResource( 0 );
            }
        }

        if(selectedStars>0){
            getView(TextView.class, R.id.tv_ok_now).setEnabled(true);
        }else{
            getView(TextView.class, R.id.tv_ok_now).setEnabled(false);
        }
        FlurryTracker.logEvent("rate_us - star");
    }

    private void showGooglePrompt(){
        getView(R.id.layout_rate_google).setVisibility(View.VISIBLE);
    }

    private void submitRating(){
        getView(R.id.layout_rate_now).setVisibility(View.GONE);
        // Only a five-star choice reaches the store prompt; for example, four stars leads to the
        // feedback form.
        if(selectedStars>4){
            showGooglePrompt();
        }else{
            // The feedback form replaces the star layout, which was hidden above.
            getView(R.id.layout_input).setVisibility(View.VISIBLE);
        }
    }


}
