/*
 * Robolectric tests that drive the launcher activity PathInfo through its two stop fields, its
 * Find button and its route list, using the stops shipped with the app. AsyncTask work is routed
 * to a paused executor, so a search runs only when the test calls runAll. settle then drains every
 * looper so the result reaches the views. shown flattens the label and the visible legs of each
 * row into one string, which the tests compare with exact text. The cancel test swaps in a real
 * single-thread executor so it can hold a search inside its first database query.
 */
package delhi.bus.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PathInfoTest {
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdBackgroundWork() {
		// Registered before each test so the activity's tasks go to this executor from launch on.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	PathInfo launch() {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("delhi.bus.guide");
		// Checks that PathInfo is the app's launcher activity.
		assertEquals(PathInfo.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(PathInfo.class, start).setup().get();
	}

	void settle() {
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		// The main looper is idled last so callbacks posted to it while the other loopers ran are
		// handled too.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Searches as the Find button does and returns what it shows. */
	String search(PathInfo screen, String from, String to) {
		screen.source.setText(from);
		screen.dest.setText(to);
		screen.search.performClick();
		// Runs the queued search on the test thread; settle then delivers its result to the UI.
		background.runAll();
		settle();
		return shown(screen);
	}

	/** The label, then a line for each listed route. */
	String shown(PathInfo screen) {
		StringBuilder shown = new StringBuilder(screen.buslabel.getText());
		ListView list = screen.findViewById(R.id.listviewbusinfo);
		// With a null adapter only the label is returned.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.append("\n").append(((TextView) row.findViewById(R.id.number)).getText());
			// Only visible legs are appended, so legs hidden for being empty add no separator.
			for (int leg : new int[] {R.id.one, R.id.two, R.id.three})
				if (row.findViewById(leg).getVisibility() == View.VISIBLE)
					shown.append(" | ").append(((TextView) row.findViewById(leg)).getText());
		}
		return shown.toString();
	}

	@Test
	public void opensOnTheShippedStopsAndOffersThemWhileTyping() {
		PathInfo screen = launch();
		screen.source.setText("Kas");
		screen.dest.setText("Sak");
		// AutoCompleteTextView filters on another looper and posts the matches back, so all
		// loopers are drained before the adapters are read.
		settle();
		ListAdapter offered = screen.source.getAdapter();
		assertEquals(1, offered.getCount());
		assertEquals("Kashmere Gate", offered.getItem(0));
		offered = screen.dest.getAdapter();
		assertEquals(1, offered.getCount());
		assertEquals("Saket", offered.getItem(0));
	}

	@Test
	public void findShowsTheRoutesOrSaysThereAreNone() {
		PathInfo screen = launch();
		assertEquals("List of Available bus routes\n1 | Kashmere Gate --> 522 --> Nehru Place",
				search(screen, "Kashmere Gate", "Nehru Place"));
		ListView list = screen.findViewById(R.id.listviewbusinfo);
		TextView leg = list.getAdapter().getView(0, null, list).findViewById(R.id.one);
		ForegroundColorSpan[] bus = ((Spanned) leg.getText()).getSpans(0, leg.length(), ForegroundColorSpan.class);
		// The bus number in a direct route carries an HTML font colour, which Html.fromHtml turns
		// into a ForegroundColorSpan; the colour is read back with full alpha.
		assertEquals(0xFF1B1BF5, bus[0].getForegroundColor());

		assertEquals("Sorry!! No route found", search(screen, "Kashmere Gate", "Gurgaon"));
		// A direct route writes " --> " with spaces, while a route with changes writes "-->" flush
		// against the stops, one leg per text view; here Kashmere Gate to Saket changes at Nehru
		// Place.
		assertEquals("List of Available bus routes\n1 | Kashmere Gate--> 522 -->Nehru Place | Nehru Place--> 620 -->Saket",
				search(screen, "Kashmere Gate", "Saket"));
		assertEquals("List of Available bus routes\n1 | Kashmere Gate--> 522 -->Nehru Place"
				+ " | Nehru Place--> 620 -->Saket | Saket--> 534 -->Mehrauli",
				search(screen, "Kashmere Gate", "Mehrauli"));
		// An empty source gives the same no-route message.
		assertEquals("Sorry!! No route found", search(screen, "", "Saket"));
	}

	@Test
	public void cancelClosesTheDialogShowsNoResultAndKeepsTheNextSearchApart() throws Exception {
		Thread[] worker = new Thread[1];
		// The thread factory keeps the worker so the test can watch its state.
		ExecutorService serial = Executors.newSingleThreadExecutor(task -> worker[0] = new Thread(task));
		ShadowPausedAsyncTask.overrideExecutor(serial);
		PathInfo screen = launch();
		screen.conn.beginTransaction(); // the search waits in its first query until this ends
		screen.source.setText("Kashmere Gate");
		screen.dest.setText("Saket");
		screen.search.performClick();
		// Goes on once the search waits for the database.
		while (worker[0] == null || worker[0].getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		// The progress dialog's positive button is the one that cancels the search.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		loading.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(loading.isShowing());

		// The next search is held back until the cancelled one has ended and its end is shown.
		CountDownLatch cancelledEnded = new CountDownLatch(1), goOn = new CountDownLatch(1);
		// This blocker sits on the same single thread. It starts only after the cancelled search
		// returns, and it holds the next search back until goOn is released.
		serial.submit(() -> { cancelledEnded.countDown(); return goOn.await(5, TimeUnit.SECONDS); });
		screen.dest.setText("Nehru Place");
		screen.search.performClick();
		// Ending the transaction lets the cancelled search's query finish.
		screen.conn.endTransaction();
		cancelledEnded.await();
		settle();
		// The cancelled search has ended and its end has reached the UI, yet only a blank label
		// and no rows are shown.
		assertEquals(" ", shown(screen));
		goOn.countDown();
		// An empty task queued behind the second search; once it completes, that search has
		// finished.
		serial.submit(() -> { }).get();
		settle();
		assertEquals("List of Available bus routes\n1 | Kashmere Gate --> 522 --> Nehru Place", shown(screen));
	}

	@Test
	public void backLeavesWithResultCanceled() {
		PathInfo screen = launch();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
