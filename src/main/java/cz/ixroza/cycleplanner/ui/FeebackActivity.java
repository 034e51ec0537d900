/*
 * Collects route feedback from the user and sends it through a FeedbackTask. onCreate reads the
 * FULL_FEEDBACK intent flag and chooses one of two modes. Full mode shows a rating bar and a list
 * of problem checkboxes, and it keeps the route JSON and database id from the intent. General mode
 * hides both and leaves only the text field. The send menu item builds a task from whichever mode
 * is active, runs it and closes the screen without waiting for a result.
 */
package cz.ixroza.cycleplanner.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.routing.FeedbackTask;
import cz.ixroza.cycleplanner.views.FeedbackItemView;
import cz.ixroza.cycleplanner.views.TextViewRR;

public class FeebackActivity extends AppCompatActivity {

  /**
   * indicates if full feedback is required, by default (intent value not defined) its value is false - only generic feedback left
   */
  boolean fullFeedback;
  /**
   * Route record passed through from the intent. It is only set and sent in full-feedback mode.
   */
  private String recordJson;
  /**
   * Database id of the rated record, forwarded to the task in full mode. It defaults to 0 when the
   * intent lacks DB_ID.
   */
  private long dbId;

  public static final String INIT_RATING = "cz.ixroza.cycleplanner.ui.FeebackActivity.INIT_RATING";
  /**
   * Intent key read as a boolean. true selects full feedback, and a missing key means general
   * feedback.
   */
  public static final String FULL_FEEDBACK = "cz.ixroza.cycleplanner.ui.FeedbackActivity.TEXT_ONLY";
  public static final String ROUTE_JSON = "cz.ixroza.cycleplanner.ui.FeebackActivity.ROUTE_JSON";
  public static final String DB_ID = "cz.ixroza.cycleplanner.ui.FeebackActivity.DB_ID";

  @Bind(R.id.ratingbar)
  RatingBar ratingbar;

  @Bind(R.id.forbidden_manoeuvers)
  FeedbackItemView forbiddenManoeuvers;

  @Bind(R.id.bad_profile_correspondence)
  FeedbackItemView badProfileCorrespondence;

  @Bind(R.id.dangerous_places)
  FeedbackItemView dangerousPlaces;

  @Bind(R.id.pavement_when_not_needed)
  FeedbackItemView pavementWhenNotNeeded;

  @Bind(R.id.bad_map_data)
  FeedbackItemView badMapData;

  @Bind(R.id.problems_list)
  LinearLayout problemsList;

  @Bind(R.id.textual_feedback)
  EditText textualFeedback;

  @Bind(R.id.feedback_toolbar)
  Toolbar feedbackToolbar;

  @Bind(R.id.toolbar_text)
  TextViewRR toolbarText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feeback);
    // Fills the @Bind fields. This must come after setContentView and before any field is used
    // below.
    ButterKnife.bind(this);
    // The problem checklist appears only for low ratings. For example, 3.0 shows it and 3.5 hides
    // it.
    ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating <= 3) {
          problemsList.setVisibility(View.VISIBLE);
        } else {
          problemsList.setVisibility(View.GONE);
        }
      }
    });
    fullFeedback = getIntent().getBooleanExtra(FULL_FEEDBACK, false);
    if (fullFeedback) {
      recordJson = getIntent().getStringExtra(ROUTE_JSON);
      // setRating takes a float, so the int extra is widened. Without INIT_RATING the bar starts
      // at 4.
      ratingbar.setRating(getIntent().getIntExtra(INIT_RATING, 4));
      dbId = getIntent().getLongExtra(DB_ID, 0);
    } else {
      // General mode hides the rating and the checklist, and it swaps the title and hint for their
      // general, shorter versions.
      ratingbar.setVisibility(View.GONE);
      problemsList.setVisibility(View.GONE);
      toolbarText.setText(getString(R.string.feedback_general));
      textualFeedback.setHint(R.string.textual_feedback_hint_short);
    }


    setSupportActionBar(feedbackToolbar);
    // The title is cleared so that only toolbarText shows a heading.
    getSupportActionBar().setTitle("");
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().invalidateOptionsMenu();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.feedback_send_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Home closes the screen. There is no return here, so control still falls through to the
    // checks below.
    if (item.getItemId() == android.R.id.home) {
      Log.d("FeedbackActivity", "close...");
      finish();
    }
    //noinspection SimplifiableIfStatement
    if (id == R.id.send_action) {
      // The rating is truncated to int, so 3.5 is sent as 3. The five checkbox states, the text
      // and dbId are sent along with the route JSON.
      if (fullFeedback) {
        FeedbackTask feedbackTask =
            new FeedbackTask(recordJson, (int) ratingbar.getRating(), forbiddenManoeuvers.isChecked(),
                badProfileCorrespondence.isChecked(), dangerousPlaces.isChecked(), pavementWhenNotNeeded.isChecked(),
                badMapData.isChecked(), textualFeedback.getText().toString(), dbId);
        feedbackTask.execute();
      } else {
        // General feedback sends only the entered text.
        FeedbackTask feedbackTask = new FeedbackTask(textualFeedback.getText().toString());
        feedbackTask.execute();
      }
      // The screen closes right after the task starts. The task's outcome is not observed here.
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
